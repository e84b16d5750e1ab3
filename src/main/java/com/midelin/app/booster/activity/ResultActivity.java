/*
 * Completion screen shown after a cleaning or boosting task, driven by the ResultInfo in the
 * intent. initData picks the animation and result texts from the screen id. When the animation
 * ends or is cancelled, the texts fade in and an interstitial is offered one second later. Once
 * the ad closes or fails, afterInterstitial either shows a list of other tools with a native ad or
 * finishes the screen, depending on a stored guide count. Both paths later notify observers with
 * an ObserverActionResult wrapping the same info.
 */
package com.midelin.app.booster.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.admob.impl.OnAdMobCallback;
import com.midelin.app.booster.admob.manager.AdMobManager;
import com.midelin.app.booster.dialog.DialogRateUs;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.observer.ObserverActionResult;
import com.midelin.app.booster.screen.AntiVirus;
import com.midelin.app.booster.screen.AppManager;
import com.midelin.app.booster.screen.BatterySaver;
import com.midelin.app.booster.screen.CpuCooler;
import com.midelin.app.booster.screen.JunkClean;
import com.midelin.app.booster.screen.NotificationClean;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.text.DecimalFormat;

public class ResultActivity extends BaseActivity {

    private View layoutTv;
    /**
     * Read from the EXTRA_TYPE extra. When it is absent, initData leaves every view unchanged and
     * no observer is notified.
     */
    private ResultInfo info;
    private ScrollView scrollView;
    private LottieAnimationView lottieAnimationView;
    private TextView tv1;
    private TextView tv2;

    /**
     * Result name sent with the screen view. It stays null when info is missing or its id matches
     * no case.
     */
    private String resultScreenName;

    @Override
    protected String getClassName() {
        return ResultActivity.class.getName();
    }

    /**
     * Sends the base screen name together with resultScreenName, so each tool's result screen is
     * logged separately.
     */
    @Override
    protected void logScreenView() {
        FirebaseManager.getInstance().screenView(getScreenName(), resultScreenName);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        layoutTv = findViewById(R.id.layout_tv);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        lottieAnimationView = findViewById(R.id.lav_done);
        scrollView = findViewById(R.id.scroll_view);
    }

    @Override
    protected void initData() {
        // Any other serializable type under this key would fail the cast with ClassCastException.
        info = (ResultInfo) getIntent().getSerializableExtra("EXTRA_TYPE");
        if (info == null) {
            return;
        }

        // Ids map to tools: 10004 battery, 10005 CPU, 10006 junk, 10007 notifications, 10008
        // boost, 10001 anti-virus. An unknown id sets no animation and no text.
        switch (info.getScreenId()) {
            case 10004:
                resultScreenName = "Battery Saver";
                // The animation file is loaded from the app's assets by name.
                lottieAnimationView.setAnimation("battery_completed.json");
                int per = info.getExtraInt();
                // A positive value is shown as a bare number with the saver text; 0 or less falls
                // back to a fixed two-line message.
                if (per > 0) {
                    tv1.setText(per + "");
                    tv2.setText(getResources().getString(R.string.saver_result));
                }
                else {
                    tv1.setText(getResources().getString(R.string.saver_result_1));
                    tv2.setText(getResources().getString(R.string.saver_result_2));
                }
                break;

            case 10005:
                resultScreenName = "CPU Cooler";
                lottieAnimationView.setAnimation("cpu_completed.json");
                float r = info.getExtraFloat();
                if (r > 0) {
                    // The pattern 0.0 always shows one decimal, e.g. 20 becomes 20.0.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");

                    // Unit 0 means Celsius. r is taken as a percentage of an 80 °C span, so r = 25
                    // gives 80 * 0.25 = 20.0°C.
                    if (PreferenceUtils.getInstance().getTempUnit() == 0) {
                        tv1.setText(decimalFormat.format(80 * (r / 100)) + "°C");
                    }
                    else {
                        // The same drop in °F (80 °C is 144 °F apart from 0 °C); for example r = 25
                        // gives 36.0°F.
                        tv1.setText(decimalFormat.format(144 * (r / 100)) + "°F");
                    }

                    tv2.setText(getResources().getString(R.string.cooler_result));
                }
                else {
                    tv1.setText(getResources().getString(R.string.cooler_result_1));
                    tv2.setText(getResources().getString(R.string.cooler_result_2));
                }
                break;

            case 10006:
                resultScreenName = "Junk Cleaner";
                lottieAnimationView.setAnimation("junk_completed.json");
                // A positive byte count is made readable by FileUtils.formatSize; 0 or less shows
                // the fixed message.
                long size = info.getExtraLong();
                if (size > 0) {
                    tv1.setText(FileUtils.formatSize(size));
                    tv2.setText(getResources().getString(R.string.junk_result));
                }
                else {
                    tv1.setText(getResources().getString(R.string.junk_result_1));
                    tv2.setText(getResources().getString(R.string.junk_result_2));
                }
                break;

            case 10007:
                resultScreenName = "Notification Clean";
                lottieAnimationView.setAnimation("notification_completed.json");
                tv1.setText(getResources().getString(R.string.notification_result_1));
                tv2.setText(getResources().getString(R.string.notification_result_2));
                break;

            case 10008:
                resultScreenName = "Phone Booster";
                lottieAnimationView.setAnimation("boost_completed.json");
                // Same rule as the junk case: freed bytes are formatted, and 0 or less shows the
                // fixed text.
                long bytes = info.getExtraLong();
                if (bytes > 0) {
                    tv1.setText(FileUtils.formatSize(bytes));
                    tv2.setText(getResources().getString(R.string.boost_result));
                }
                else {
                    tv1.setText(getResources().getString(R.string.boost_result_1));
                    tv2.setText(getResources().getString(R.string.boost_result_2));
                }
                break;

            case 10001:
                resultScreenName = "Anti-virus";
                lottieAnimationView.setAnimation("virus_completed.json");
                tv1.setText(getResources().getString(R.string.antivirus_result_1));
                tv2.setText(getResources().getString(R.string.antivirus_result_2));
                break;
        }
    }

    @Override
    protected void initListener() {
        // End and cancel both run animationEnd, so the screen moves on even when the animation
        // does not complete.
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animationEnd() {
        layoutTv.setVisibility(View.VISIBLE);
        // Fades the result texts from transparent to opaque over 800 ms, slowing toward the end.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(800);
        layoutTv.startAnimation(animation);

        // Waits 1 s after the fade starts, then shows the interstitial. Dismiss and failure both
        // lead on, so a missing ad never stalls the screen. A screen left meanwhile shows no ad
        // and goes straight on, so the observers still hear of the result.
        new Handler().postDelayed(() -> {
            if (isDestroyed()) {
                afterInterstitial();
                return;
            }
            AdMobManager.getInstance().showInterstitial(this, new OnAdMobCallback() {
                @Override
                public void onShowed() {

                }

                @Override
                public void onDismiss() {
                    afterInterstitial();
                }

                @Override
                public void onFailed() {
                    afterInterstitial();
                }

                @Override
                public void onImpression() {

                }
            });
        }, 1000);
    }


    private void afterInterstitial() {
        // A guide count of 10 or more shows the follow-up tools; below that, e.g. 9, the screen
        // closes.
        if (PreferenceUtils.getInstance().getGuideCurrent("GUIDE_MAIN") >= 10) {
            showNative();
        }
        else {
            close();
        }
    }

    /**
     * Reveals the toolbar and the tool list, shrinks the space of the finished animation, and
     * loads the native ad and shortcuts; observers are told afterwards.
     */
    private void showNative() {
        View layoutToolbar = findViewById(R.id.layout_toolbar);
        layoutToolbar.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(1200).playOn(layoutToolbar);

        scrollView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(1200).playOn(scrollView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lottieAnimationView.getLayoutParams();
        // Runs from 180 down to 0 over 1 s. Each frame sets both the view height and its top
        // margin to the same pixel value, so halfway, with an eased value of 0.5, both are 90.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(180, 0);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // The animated value is an Integer; parsing its string gives the int used for both
            // fields.
            int newMarginTop = params.height = Integer.parseInt(valueAnimator1.getAnimatedValue().toString());

            params.setMargins(params.leftMargin, newMarginTop, params.rightMargin, params.bottomMargin);
            lottieAnimationView.setLayoutParams(params);
        });
        valueAnimator.start();

        initNativeView();
        // Observers are notified 1 s later, after the layout settles; the rate dialog may follow
        // in the same step, unless the screen was left meanwhile.
        new Handler().postDelayed(() -> {
            if (info != null) {
                ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(info));
            }
            // canShowRateUs decides whether the rating dialog appears; it is added through the
            // support fragment manager, tagged with its class name.
            if (!isDestroyed() && PreferenceUtils.getInstance().canShowRateUs()) {
                new DialogRateUs().show(getSupportFragmentManager(), DialogRateUs.class.getName());
            }
        }, 1000);
    }

    /**
     * Finishes 1 s after the ad step and notifies observers 400 ms after that, 1.4 s in all. The
     * posted runnables are not removed by finish, so the notice still goes out.
     */
    private void close() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(info));
                        }
                    }
                }, 400);
            }
        }, 1000);
    }

    private void initNativeView() {
        // The native ad is requested before the info check, so it loads even without a result.
        AdMobManager.getInstance().showMainFragmentNative(findViewById(R.id.fl_container));
        if (info == null) {
            return;
        }

        int id = info.getScreenId();

        // Each shortcut is hidden for the tool just finished or when its preference check declines
        // it; otherwise a tap finishes this screen and opens that tool. Anti-virus and
        // notification shortcuts hide only for their own id, while app lock and app manager are
        // always shown.
        if (id == 10006 || !PreferenceUtils.getInstance().canJunkCleanShowResult()) {
            findViewById(R.id.junk_clean).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.junk_clean).setOnClickListener(view -> {
                finish();
                JunkClean.startActivity(ResultActivity.this);
            });
        }

        if (id == 10008 || !PreferenceUtils.getInstance().canPhoneBoostShowResult()) {
            findViewById(R.id.phone_boost).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.phone_boost).setOnClickListener(view -> {
                finish();
                PhoneBoost.startActivity(ResultActivity.this);
            });
        }

        if (id == 10005 || !PreferenceUtils.getInstance().canCpuCoolerShowResult()) {
            findViewById(R.id.cpu_cooler).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.cpu_cooler).setOnClickListener(view -> {
                finish();
                CpuCooler.startActivity(ResultActivity.this);
            });
        }

        if (id == 10004 || !PreferenceUtils.getInstance().canBatterySaverShowResult()) {
            findViewById(R.id.battery_saver).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.battery_saver).setOnClickListener(view -> {
                finish();
                BatterySaver.startActivity(ResultActivity.this);
            });
        }

        if (id == 10001) {
            findViewById(R.id.anti_virus).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.anti_virus).setOnClickListener(view -> {
                finish();
                AntiVirus.startActivity(ResultActivity.this);
            });
        }

        findViewById(R.id.app_lock).setOnClickListener(view -> {
            finish();
            // First use goes through the lock guide; later uses open PatternActivity with
            // LOCK_FROM_LOCK_MAIN_ACTIVITY.
            if (PreferenceUtils.getInstance().getAppIsFirstLock()) {
                AppLockGuideActivity.startActivity(ResultActivity.this);
            }
            else {
                Intent intent = new Intent(ResultActivity.this, PatternActivity.class);
                intent.putExtra("LOCK_FROM", "LOCK_FROM_LOCK_MAIN_ACTIVITY");
                startActivity(intent);
            }
        });

        if (id == 10007) {
            findViewById(R.id.notification_clean).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.notification_clean).setOnClickListener(view -> {
                // Runs only if notification cleaning was used before. It first asks for
                // notification access, then closes and opens the cleaner when that is granted;
                // otherwise the guide is shown.
                if (PreferenceUtils.getInstance().isUsedNotification()) {
                    try {
                        requestNotificationPermission(() -> {
                            finish();
                            NotificationClean.startActivity(ResultActivity.this);
                            // The callback has to return a value, so null is returned after
                            // starting the cleaner.
                            return null;
                        });
                    } catch (Exception e) {
                        // Any exception from the permission request is printed and dropped,
                        // leaving this screen open.
                        e.printStackTrace();
                    }
                }
                else {
                    // Before the first use, the screen closes and the notification guide opens
                    // instead.
                    finish();
                    NotificationGuideActivity.startActivity(ResultActivity.this);
                }
            });
        }

        // App manager has no id or preference check, so this shortcut is always active.
        findViewById(R.id.app_manager).setOnClickListener(view -> {
            finish();
            AppManager.startActivity(ResultActivity.this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }
}
