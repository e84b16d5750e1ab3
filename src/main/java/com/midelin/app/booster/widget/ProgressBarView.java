/*
 * Draws a horizontal progress bar as two rounded lines centred vertically: a full-width background
 * line and a foreground line whose length is the fraction progressSweep of the width.
 * setProgressNum stores the change in progress units and starts progressBarAnimation. The
 * animation moves progressSweep from progressSweepOri toward progressSweepOri + delta/maxNum on
 * each frame. When it ends or is restarted, the reached value becomes the new origin. An optional
 * OnAnimationListener receives each frame's fraction to set a TextView's text and to change the
 * progress paint.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.utils.ScreenUtils;

public class ProgressBarView extends View {

    public interface OnAnimationListener {
        String howToChangeText(float interpolatedTime);

        void howToChangeProgressColor(Paint progressPaint, float interpolatedTime);
    }

    /**
     * maxNum and progressNum are in caller units; the sweep fields are fractions of the bar width,
     * with progressSweepOri holding the value the current animation started from.
     */
    private float maxNum;
    private float progressNum;
    private float progressSweepOri;
    private float progressSweepDelta;
    private float progressSweep;
    private float deltaProgress;
    private float barWidth;
    private Paint progressPaint;
    private Paint bgPaint;
    private progressBarAnimation animation;
    private TextView textView;
    private OnAnimationListener onAnimationListener;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarView);
        // The progress color, track color and stroke width default to green, gray and 10 dp.
        // The TypedArray is recycled once they are read.
        int progressColor = attributes.getColor(R.styleable.ProgressBarView_progressColor, Color.GREEN);
        int outColor = attributes.getColor(R.styleable.ProgressBarView_outColor, Color.GRAY);
        barWidth = attributes.getDimension(R.styleable.ProgressBarView_barWidth, ScreenUtils.dip2px(context, 10f));
        attributes.recycle();
        progressNum = 0f;
        maxNum = 100f;

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);
        // Round caps extend each stroke by half of barWidth past its endpoints, so onDraw insets
        // both ends by barWidth / 2.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(outColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(barWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        animation = new progressBarAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float height = getHeight();
        float width = getWidth();
        float top;
        float left = 0;

        top = height / 2;
        canvas.drawLine(left + barWidth / 2, top, width - barWidth / 2, top, bgPaint);

        // With width 400, barWidth 20 and sweep 0.5, the line runs from x 10 to 190. At sweep 0.02
        // the end would be -2, so it is clamped to 10 and only a round dot is drawn.
        if (progressSweep > 0)
            canvas.drawLine(left + barWidth / 2, top, width * progressSweep - barWidth / 2 < barWidth / 2 ? barWidth / 2 : width * progressSweep - barWidth / 2, top, progressPaint);
    }


    /**
     * 計算測量大小
     */
    private int measureSize(int defaultSize, int measureSpec) {
        // Example: with default 100 and an AT_MOST spec of 80 the result is 80; an EXACTLY spec
        // returns its size unchanged, and UNSPECIFIED returns the default.
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {  // 代表填充父框
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) { // 代表子框寬最大
            result = Math.min(defaultSize, specSize);
        } else {  // unspecified
            result = defaultSize;
        }
        return result;
    }

    /**
     * 更新頁面
     */
    public void refresh() {
        // Passing the current value makes deltaProgress 0 once the bar has reached it, so the
        // animation replays for 1400 ms without moving the bar.
        setProgressNum(progressNum, 1400);
    }

    /**
     * 設定總大小
     */
    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * 設定當前進度
     *
     * @param progressNum new progress value
     * @param time        animation duration in milliseconds
     */
    public void setProgressNum(float progressNum, long time) {
        // A restart ends the running animation without its end callback, so the drawn sweep
        // becomes the origin and the delta is taken from it. Moving from 30 to 80 with maxNum
        // 100 gives a delta of 50, which the animation turns into a 0.5 sweep increase.
        progressSweepOri = progressSweep;
        this.deltaProgress = progressNum - progressSweep * maxNum;
        this.progressNum = progressNum;
        animation.setDuration(time);
        // Each call replaces the listener. On end, the reached sweep is committed as the origin
        // and the delta is cleared, so the next change starts from where the bar stopped.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressSweepOri = progressSweep;
                progressSweepDelta = 0;
                // Animation applies its last frame once more after the end; without the delta it
                // stays where it is.
                deltaProgress = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    public float getProgressNum() {
        return progressNum;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }

    public class progressBarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1. With origin 0.3, delta 50, maxNum 100 and time
            // 0.5, the sweep is 0.3 + 0.25 = 0.55.
            progressSweepDelta = interpolatedTime * deltaProgress / maxNum;

            progressSweep = progressSweepOri + progressSweepDelta;
            // Text is set only when both a listener and a TextView are present. The color callback
            // may change progressPaint directly, which takes effect on the redraw requested below.
            if (onAnimationListener != null) {
                if (textView != null)
                    textView.setText(onAnimationListener.howToChangeText(progressSweep / (1.0f)));
                onAnimationListener.howToChangeProgressColor(progressPaint, progressSweep / (1.0f));
            }
            postInvalidate();
        }
    }

}
