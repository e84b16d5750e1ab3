/*
 * Plays a Lottie guide animation and shows the enable button only once the animation ends. Tapping
 * the button asks for notification permission through BaseActivity, and the callback opens
 * NotificationSettingActivity with true and closes this screen.
 */
package com.midelin.app.booster.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;

public class NotificationGuideActivity extends BaseActivity {
    private TextView tvEnable;
    private LottieAnimationView lottieAnimationView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NotificationGuideActivity.class));
    }

    @Override
    protected String getClassName() {
        return NotificationGuideActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The toolbar title is set here in initViews rather than in initData.
        setToolbarTitle(R.string.notification_clean);
        tvEnable = findViewById(R.id.tv_enable);
        lottieAnimationView = findViewById(R.id.lottie_view);
    }

    @Override
    protected void initData() {
        lottieAnimationView.playAnimation();
        tvEnable.setOnClickListener(v -> {
            try {
                // The callback returns null because requestNotificationPermission expects a
                // value-returning function. Anything thrown while requesting is printed, and the
                // user stays on this screen.
                requestNotificationPermission(() -> {
                    NotificationSettingActivity.startActivity(this, true);
                    finish();
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initListener() {
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a normal end reveals the button, so a cancelled animation leaves it hidden.
                tvEnable.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_guide;
    }
}
