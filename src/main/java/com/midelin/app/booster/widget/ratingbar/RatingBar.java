package com.midelin.app.booster.widget.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midelin.app.booster.utils.ScreenUtils;

/**
 * Five stars in a row, rated in half steps from 0.5 to 5 by touching or dragging across them.
 * In right-to-left layouts the stars fill from the right.
 */
public class RatingBar extends View {
    private static final int STAR_NUM = 5;
    private static final int COLOR_FULL = 0xFFFFC107;
    private static final int COLOR_EMPTY = 0xFFDDDDDD;

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private final Paint fullPaint;
    private final Paint emptyPaint;
    private final Path starPath = new Path();
    private final int defaultStarSize;
    private final int starSpacing;
    private float starSize;
    private float rating = 0f;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = ScreenUtils.dip2px(context, 36);
        starSpacing = ScreenUtils.dip2px(context, 8);

        fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fullPaint.setColor(COLOR_FULL);
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(COLOR_EMPTY);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    private void setRating(float rating, boolean fromUser) {
        if (rating == this.rating) {
            return;
        }
        this.rating = rating;
        invalidate();
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(this, rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = defaultStarSize * STAR_NUM + starSpacing * (STAR_NUM - 1) + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest star that fits both the height and five slots across the width.
        float byWidth = (w - getPaddingLeft() - getPaddingRight() - starSpacing * (STAR_NUM - 1)) / (float) STAR_NUM;
        float byHeight = h - getPaddingTop() - getPaddingBottom();
        starSize = Math.max(Math.min(byWidth, byHeight), 0f);
        buildStarPath(starSize);
    }

    /**
     * Five-pointed star filling a size x size square from its top-left corner.
     */
    private void buildStarPath(float size) {
        starPath.reset();
        float outer = size / 2f;
        float inner = outer * 0.45f;
        float centerX = size / 2f;
        // Moved down a little, since the star's points reach lower on the sides than at the bottom.
        float centerY = size / 2f + outer * 0.1f;
        for (int i = 0; i < STAR_NUM * 2; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? outer : inner;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Left edge of the row of stars, which is centred when the view is wider than the row.
     */
    private float getStartX() {
        float rowWidth = starSize * STAR_NUM + starSpacing * (STAR_NUM - 1);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (contentWidth - rowWidth) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (isRtl()) {
            // Mirrored, so the first star and the partial fill sit on the right.
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        float left = getStartX();
        for (int i = 0; i < STAR_NUM; i++) {
            canvas.save();
            canvas.translate(left + i * (starSize + starSpacing), top);
            canvas.drawPath(starPath, emptyPaint);
            float fill = Math.min(Math.max(rating - i, 0f), 1f);
            if (fill > 0f) {
                canvas.clipRect(0f, 0f, starSize * fill, starSize);
                canvas.drawPath(starPath, fullPaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setRating(getRatingAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setRating(getRatingAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
                setRating(getRatingAt(event.getX()), true);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The star under x counts half up to its middle and full beyond; the gap after a star counts
     * as that star full. For example the left half of the third star gives 2.5.
     */
    private float getRatingAt(float x) {
        float position = isRtl() ? getWidth() - x : x;
        position -= getStartX();
        float slot = starSize + starSpacing;
        int index = (int) Math.floor(position / slot);
        float inStar = position - index * slot;
        float value = index + (inStar <= starSize / 2f ? 0.5f : 1f);
        return Math.min(Math.max(value, 0.5f), STAR_NUM);
    }
}
