/*
 * Draws a progress ring whose state lives in rotateAnimator and isDone. start() runs an endless
 * animator that stores each angle in rotateAngle and redraws; onDraw paints the faint track and,
 * while an animator exists, two arcs at that angle. stop() drops the animator and sets isDone,
 * after which onDraw paints only a full arc-coloured ring. onSizeChanged must run before drawing,
 * since it sets the stroke width and the arc bounds.
 */
package com.midelin.app.booster.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.midelin.app.booster.utils.ScreenUtils;

/**
 * Small ring spinner: two arcs turn around a faint track while running; after stop() the ring is
 * drawn full, marking the step as done.
 */
public class CircleRotateLoading extends View {
    /**
     * The animator covers 0 to 360 degrees in this time with a linear interpolator, so the arcs
     * turn at a constant one turn per second.
     */
    private static final long TIME_ONE_TURN = 1000;
    /**
     * Each arc spans a quarter circle; with two arcs half a turn apart, two quarter-circle gaps
     * remain.
     */
    private static final float ARC_SWEEP = 90f;

    private final Paint trackPaint;
    private final Paint arcPaint;
    private final RectF rectF = new RectF();
    private final int defaultSize;
    /**
     * Null whenever nothing spins; onDraw checks this to decide whether the moving arcs are drawn.
     */
    private ValueAnimator rotateAnimator;
    private float rotateAngle;
    private boolean isDone = false;

    public CircleRotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used when the parent sets no size, e.g. 24 dp at density 2.75 gives 66 px.
        defaultSize = ScreenUtils.dip2px(context, 24);

        // Follows the theme's accent colour unless setColor is called.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(color);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        trackPaint.setColor(color);
        // The track is the same colour at a fifth of its opacity.
        trackPaint.setAlpha(Color.alpha(color) / 5);
        invalidate();
    }

    /**
     * Cancelling the old animator first leaves only one listener writing rotateAngle; clearing
     * isDone brings back the spinning drawing.
     */
    public void start() {
        isDone = false;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotateAnimator.setDuration(TIME_ONE_TURN);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(animation -> {
            rotateAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        rotateAnimator.start();
    }

    public void stop() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        isDone = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running for a closed screen.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives defaultSize for an unspecified spec, the spec size for an exact one,
        // and the smaller of the two for an at-most spec.
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        // A tenth of the shorter side, never under 1 px; e.g. 66 px gives a 6.6 px stroke.
        float strokeWidth = Math.max(size / 10f, 1f);
        trackPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeWidth(strokeWidth);
        // Centred square inset by half the stroke, so the stroke is not clipped.
        float left = (w - size) / 2f + strokeWidth / 2f;
        float top = (h - size) / 2f + strokeWidth / 2f;
        rectF.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDone) {
            canvas.drawArc(rectF, 0f, 360f, false, arcPaint);
            return;
        }
        canvas.drawArc(rectF, 0f, 360f, false, trackPaint);
        // After detaching, the animator is null while isDone stays false, so only the track is
        // drawn.
        if (rotateAnimator != null) {
            canvas.drawArc(rectF, rotateAngle, ARC_SWEEP, false, arcPaint);
            // Offset by 180 degrees so the second arc stays opposite the first.
            canvas.drawArc(rectF, rotateAngle + 180f, ARC_SWEEP, false, arcPaint);
        }
    }
}
