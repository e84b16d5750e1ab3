/*
 * Custom RelativeLayout that inflates the phone-boost animation layout and offers calls for a
 * scanning phase and a finishing phase. Callers show the scan layout with playAnimationStart and
 * update its label with setProgressText. They then end with either stopAnimationStart, which fades
 * the whole view out and removes it from layout, or playAnimationDone, which hides the scan
 * layout, plays the Lottie animation alongside a colour transition and reports completion through
 * the supplied listener. All child views are looked up once in initView, so every public method
 * relies on the inflated layout containing those ids.
 */
package com.midelin.app.booster.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.listener.AnimationListener;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

public class RocketScanView extends RelativeLayout{
    /**
     * Kept from the constructor because initView runs inside the constructor and needs it to
     * inflate the layout.
     */
    private final Context context;
    private View gradientView;
    private View layoutBoostScan;
    private TextView tvPackageName;
    private LottieAnimationView lavPhoneBoost;

    public RocketScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RocketScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attaches the inflated children directly to this layout, so the findViewById calls below
        // search them.
        LayoutInflater.from(context).inflate(R.layout.animation_phone_boost, this);
        gradientView = findViewById(R.id.gradient_phone_boost);
        layoutBoostScan = findViewById(R.id.layout_boost_scan);
        tvPackageName = findViewById(R.id.tv_package_name);
        lavPhoneBoost = findViewById(R.id.lav_phone_boost);
    }

    public void playAnimationStart() {
        layoutBoostScan.setVisibility(View.VISIBLE);
        // Pivot values of 0.5 relative to the view itself place the pivot at its centre; one 360
        // degree turn takes 1000 ms, repeats without end and keeps its end state.
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setFillAfter(true);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
    }

    public void setProgressText(String txt) {
        // Made visible on every call, so the label appears with the first text set.
        tvPackageName.setVisibility(View.VISIBLE);
        tvPackageName.setText(txt);
    }

    public void stopAnimationStart() {
        YoYo.with(Techniques.FadeOut).duration(1000).playOn(this);
        // The 1000 ms delay matches the fade duration, so the view becomes GONE only after the
        // fade ends; the no-argument Handler posts to the calling thread's Looper, so the caller
        // needs one, such as the main thread.
        new Handler().postDelayed(() -> setVisibility(View.GONE), 1000);
    }

    public void playAnimationDone(final AnimationListener animationListener) {
        setVisibility(View.VISIBLE);
        // Passes two colour resources, a 4000 ms duration and the gradient view, started together
        // with the Lottie animation below.
        SystemUtils.animationTransColor(getResources().getColor(R.color.phone_boost_1), getResources().getColor(R.color.phone_boost_2), 4000, gradientView);
        lavPhoneBoost.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the scan layout's space, so surrounding views do not
        // shift.
        layoutBoostScan.setVisibility(View.INVISIBLE);
        lavPhoneBoost.playAnimation();
        lavPhoneBoost.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of the Lottie animation reaches the listener; cancel and repeat
                // callbacks do nothing.
                animationListener.onCompleted();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
