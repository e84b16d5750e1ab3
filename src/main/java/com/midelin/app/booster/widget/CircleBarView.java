/*
 * Custom ring progress view. It draws a background arc of sweepAngle degrees and, over it, a
 * progress arc of progressSweepAngle degrees, both starting at startAngle inside a square inset by
 * half the stroke width. setProgressNum turns a target value in 0..maxNum into an angle change and
 * starts progressBarAnimation. Each frame moves progressSweepAngle, lets the OnAnimationListener
 * set the text and the progress paint colour, and requests a redraw. setProgressNum, the animation
 * and its end callback share progressSweepAngleOri, deltaProgress and progressSweepAngleDelta.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.utils.ScreenUtils;

/**
 * 打造一个个性化的进度条 :
 * 开始角度，进度条扫过角度。背景
 * 扇形背景色，进度部分颜色
 */
public class CircleBarView extends View {

    /**
     * Degrees where both arcs begin; Canvas puts 0 at three o'clock and counts positive angles
     * clockwise.
     */
    private float startAngle;
    /**
     * Full arc length in degrees; a progress of maxNum fills exactly this angle.
     */
    private float sweepAngle;

    private float barWidth;

    private Paint progressPaint;//进度的画笔
    private Paint bgPaint;

    private RectF rectF;

    /**
     * The progress value that maps to the full sweepAngle; it is 100 unless setMaxNum changes it.
     */
    private float maxNum;

    private progressBarAnimation animation;
    /**
     * Ori is the angle when an animation starts, deltaProgress is the change in value being
     * animated, Delta is the angle added so far, and progressSweepAngle is the angle onDraw uses.
     */
    private float progressSweepAngleOri, progressSweepAngle, deltaProgress, progressSweepAngleDelta;

    private TextView textView;

    /**
     * Size in pixels (100 dp) used when the parent sets no exact size, capped by the parent's
     * limit under wrap_content.
     */
    private int defaultSize;

    //文字显示和颜色变化的监听，使用者自己实现规则
    public interface OnAnimationListener {
        String howToChangeText(float interpolatedTime);

        void howToChangeProgressColor(Paint progressPaint, float interpolatedTime);
    }


    //监听其实是一个中介作用：使用者告诉进度条规则，进度条告诉文字。
    private OnAnimationListener onAnimationListener;

    /**
     * 这个函数是进度条的动画
     **/
    public class progressBarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With sweepAngle 360, maxNum 100, a start at 0 and a target of 50, deltaProgress is
            // 50, so at interpolatedTime 0.5 the delta is 0.5*360*50/100 = 90 degrees.
            progressSweepAngleDelta = interpolatedTime * sweepAngle * deltaProgress / maxNum;
            progressSweepAngle = progressSweepAngleOri + progressSweepAngleDelta;//保证正确性

            // The text is updated only when both a listener and a TextView are set. Both callbacks
            // get the filled fraction of the arc, not the progress value: 90 of 360 degrees gives
            // 0.25.
            if (onAnimationListener != null) {
                if (textView != null)
                    textView.setText(onAnimationListener.howToChangeText(progressSweepAngle / sweepAngle));
                onAnimationListener.howToChangeProgressColor(progressPaint, progressSweepAngle / sweepAngle);
            }
            // postInvalidate schedules onDraw, so the new angle and any colour the listener set on
            // progressPaint appear.
            CircleBarView.this.postInvalidate();
        }
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Attributes not set in XML fall back to green progress, a gray background, a start of 0,
        // a full 360-degree sweep and a 10 dp bar; the TypedArray is recycled right after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleBarView);
        defaultSize = ScreenUtils.dip2px(context, 100);
        int progressColor = typedArray.getColor(R.styleable.CircleBarView_progressColor,
                Color.GREEN);
        int bgColor = typedArray.getColor(R.styleable.CircleBarView_bgColor,
                Color.GRAY);
        startAngle = typedArray.getFloat(R.styleable.CircleBarView_startAngle, 0.0f);
        sweepAngle = typedArray.getFloat(R.styleable.CircleBarView_sweepAngle, 360.0f);
        barWidth = typedArray.getDimension(R.styleable.CircleBarView_barWidth, ScreenUtils.dip2px(context, 10));
        typedArray.recycle();

        maxNum = 100.0f;

        rectF = new RectF();

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);
        // Both paints stroke with the same width and round caps, so the progress arc lies exactly
        // over the background arc.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(barWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        // One animation object is reused for every setProgressNum call.
        animation = new progressBarAnimation();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int preferredHeight = measureSize(defaultSize, heightMeasureSpec);
        int preferredWidth = measureSize(defaultSize, widthMeasureSpec);
        // Taking the smaller side keeps the view square: wrap_content with 80 dp of room gives 80
        // dp on both sides instead of the 100 dp default.
        int minSize = Math.min(preferredHeight, preferredWidth);
        setMeasuredDimension(minSize, minSize);

        //受限于画布，所以画一个比较小的
        if (minSize < barWidth * 2) {
            // The view is too small to hold the stroke on both sides, so rectF keeps its earlier
            // bounds, which are empty before the first larger measure.
            return;
        }
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view: barWidth 10 and size 200 give a rectangle from 5,5 to 195,195.
        rectF.set(barWidth / 2, barWidth / 2, minSize - barWidth / 2, minSize - barWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so the progress arc paints over it.
        canvas.drawArc(rectF, startAngle, sweepAngle, false, bgPaint);
        canvas.drawArc(rectF, startAngle, progressSweepAngle, false, progressPaint);//canvas的逆时针是-角度
    }


    private int measureSize(int defaultSize, int measureSpec) {
        // In UNSPECIFIED mode the default size is used unchanged.
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {//layout_heigth=""
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {//wrap_content
            result = Math.min(result, specSize);
        }
        return result;
    }


    public void setMaxNum(float num) {
        // Takes effect at the next setProgressNum and in later animation frames.
        this.maxNum = num;
    }

    /**
     * deltaProgress is measured from what is currently drawn, which becomes the base: a restart
     * ends the running animation without its end callback. Changing maxNum mid-way alters the
     * scale of later steps only.
     */
    public void setProgressNum(float num, long animTime) {
        progressSweepAngleOri = progressSweepAngle;
        // Converts the drawn angle back to a value: 90 of 360 degrees with maxNum 100 is 25, so a
        // target of 75 animates a change of 50.
        deltaProgress = num - progressSweepAngle / sweepAngle * maxNum;
        animation.setDuration(animTime);

        // The listener is replaced on each call, so only the latest animation's end resets the
        // shared state.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Saves the reached angle as the base for the next setProgressNum.
                progressSweepAngleOri = progressSweepAngle;
                progressSweepAngleDelta = 0;
                // Animation applies its last frame once more after the end; without the delta it
                // stays where it is.
                deltaProgress = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // startAnimation on this view drives applyTransformation each frame, and starting it again
        // replaces the running animation.
        startAnimation(animation);

    }

    public void setTextView(TextView textView) {
        // Without an OnAnimationListener the TextView is never written.
        this.textView = textView;
    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        // May be null; the arc still animates, but with no text or colour changes.
        this.onAnimationListener = onAnimationListener;
    }
}
