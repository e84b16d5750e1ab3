package com.midelin.app.booster.widget.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.midelin.app.booster.widget.guide.model.GuidePage;
import com.midelin.app.booster.widget.guide.model.HighLight;
import com.midelin.app.booster.widget.guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay of one guide page: dims everything but the highlight holes, places the guide
 * layouts around the highlights and takes every touch.
 */
@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xB3000000;

    private final Controller controller;
    private final Paint holePaint;
    private GuidePage guidePage;
    /**
     * Highlight bounds in this view's coordinates, in the page's highlight order.
     */
    private final List<RectF> rects = new ArrayList<>();
    private final List<Guide> guides = new ArrayList<>();

    // The highlighted views may move after the page is shown (late layout, a loaded ad, a
    // scroll), so the holes and guides follow them.
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this::onTargetsMoved;
    private final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = this::onTargetsMoved;

    private static class Guide {
        final View view;
        final int highLightIndex;
        final RelativeGuide relativeGuide;

        Guide(View view, int highLightIndex, RelativeGuide relativeGuide) {
            this.view = view;
            this.highLightIndex = highLightIndex;
            this.relativeGuide = relativeGuide;
        }
    }

    GuideLayout(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        setWillNotDraw(false);
        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Replaces the shown page: inflates every guide layout of every highlight and brings the
     * highlighted views into view.
     */
    void setGuidePage(GuidePage page) {
        guidePage = page;
        removeAllViews();
        guides.clear();
        List<HighLight> highLights = page.getHighLights();
        for (int i = 0; i < highLights.size(); i++) {
            for (RelativeGuide relativeGuide : highLights.get(i).getOptions().getRelativeGuides()) {
                View view = relativeGuide.getGuideLayout(this, controller);
                addView(view);
                guides.add(new Guide(view, i, relativeGuide));
            }
        }
        updateRects();
        invalidate();
        // Posted, so it runs once the views have been laid out; a scrolling parent such as
        // ScrollBody then scrolls a view below the fold into sight.
        post(this::scrollTargetsIntoView);
    }

    private void scrollTargetsIntoView() {
        for (HighLight highLight : guidePage.getHighLights()) {
            View view = highLight.getView();
            if (view != null) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            }
        }
        // The scroll above is immediate, so the holes can follow at once.
        onTargetsMoved();
    }

    /**
     * Recomputes the highlight bounds and tells whether any changed.
     */
    private boolean updateRects() {
        List<RectF> newRects = new ArrayList<>();
        for (HighLight highLight : guidePage.getHighLights()) {
            newRects.add(highLight.getRectF(this));
        }
        boolean changed = !newRects.equals(rects);
        rects.clear();
        rects.addAll(newRects);
        return changed;
    }

    private void onTargetsMoved() {
        if (updateRects()) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateRects();
        for (Guide guide : guides) {
            placeGuide(guide);
        }
    }

    /**
     * Puts a guide layout beside its highlight: above or below it centred, or before or after it
     * (START and END resolved by layout direction) centred vertically, then keeps it inside this
     * view, e.g. the bubble under a circle that reaches past the screen edge.
     */
    private void placeGuide(Guide guide) {
        View view = guide.view;
        RectF rect = rects.get(guide.highLightIndex);
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        int width = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        int height = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        int offset = guide.relativeGuide.getOffset();
        int gravity = Gravity.getAbsoluteGravity(guide.relativeGuide.getGravity(), getLayoutDirection());

        float x;
        float y;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            x = rect.centerX() - width / 2f;
            y = rect.top - offset - height;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            x = rect.centerX() - width / 2f;
            y = rect.bottom + offset;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            x = rect.left - offset - width;
            y = rect.centerY() - height / 2f;
        } else {
            x = rect.right + offset;
            y = rect.centerY() - height / 2f;
        }
        int left = (int) Math.max(0, Math.min(x, getWidth() - width));
        int top = (int) Math.max(0, Math.min(y, getHeight() - height));
        left += lp.leftMargin;
        top += lp.topMargin;
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn on a layer of its own, so the cleared holes show the screen below.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(BACKGROUND_COLOR);
        List<HighLight> highLights = guidePage.getHighLights();
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            switch (highLights.get(i).getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(), getRadius(rect), holePaint);
                    break;
                case MORE_FUNCTION:
                    canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, holePaint);
                    break;
                default:
                    float round = highLights.get(i).getRound();
                    canvas.drawRoundRect(rect, round, round, holePaint);
                    break;
            }
        }
        canvas.restoreToCount(layer);
    }

    private float getRadius(RectF rect) {
        return Math.max(rect.width(), rect.height()) / 2f;
    }

    private boolean isInHighLight(int index, float x, float y) {
        RectF rect = rects.get(index);
        if (guidePage.getHighLights().get(index).getShape() == HighLight.Shape.CIRCLE) {
            float radius = getRadius(rect);
            float dx = x - rect.centerX();
            float dy = y - rect.centerY();
            return dx * dx + dy * dy <= radius * radius;
        }
        return rect.contains(x, y);
    }

    /**
     * Every touch stops here. A tap on a highlight runs its click listener and shows the next
     * page; a tap elsewhere does so only when the page allows it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    private void onTap(float x, float y) {
        List<HighLight> highLights = guidePage.getHighLights();
        for (int i = 0; i < rects.size(); i++) {
            if (isInHighLight(i, x, y)) {
                HighLight highLight = highLights.get(i);
                View.OnClickListener onClickListener = highLight.getOptions().getOnClickListener();
                if (onClickListener != null) {
                    onClickListener.onClick(highLight.getView() != null ? highLight.getView() : this);
                }
                controller.showNextPage();
                return;
            }
        }
        if (guidePage.isEverywhereCancelAndShowNext()) {
            controller.showNextPage();
        }
    }
}
