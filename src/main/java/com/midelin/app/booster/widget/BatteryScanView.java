/*
 * Composite battery-saver animation view with two phases inflated from one layout.
 * playAnimationStart runs the scan Lottie and a flashing label; stopAnimationStart fades the scan
 * layout out and hides the whole view a second later. playAnimationDone shows the view again,
 * swaps the scan layout for the saver layout and calls startProgress. startProgress runs
 * TaskBatterySaver on the thread pool, shows each reported app's icon and forwards completion to
 * the caller's listener.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.listener.AnimationListener;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.task.TaskBatterySaver;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.LinkedList;

public class BatteryScanView extends RelativeLayout {

    /**
     * Stored from the constructor for inflation and for the task; the callbacks use getContext(),
     * which returns the same instance.
     */
    private final Context context;
    private View layoutScan, layoutSaver, gradientView;
    private LottieAnimationView lavBatteryScan, lavBatterySaver;
    private TextView tvAnalyzing;
    private ImageView ivIcon;

    public BatteryScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BatteryScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // The views are looked up once after inflating into this view, so the layout must contain
        // all seven ids for the play and stop methods to work.
        LayoutInflater.from(context).inflate(R.layout.animation_battery_saver, this);
        layoutScan = findViewById(R.id.layout_scan);
        layoutSaver = findViewById(R.id.layout_saver);
        gradientView = findViewById(R.id.gradient_battery_saver);
        lavBatteryScan = findViewById(R.id.lav_battery_scan);
        lavBatterySaver = findViewById(R.id.lav_battery_saver);
        tvAnalyzing = findViewById(R.id.tv_analyzing);
        ivIcon = findViewById(R.id.iv_icon);
    }

    public void playAnimationStart() {
        lavBatteryScan.setVisibility(VISIBLE);
        lavBatteryScan.playAnimation();
        tvAnalyzing.setVisibility(VISIBLE);
        // With 2000 ms per flash and 1000 repeats, the label keeps flashing for over half an hour
        // unless something hides it.
        YoYo.with(Techniques.Flash)
                .duration(2000)
                .repeat(1000)
                .playOn(tvAnalyzing);
    }

    public void stopAnimationStart() {
        YoYo.with(Techniques.FadeOut)
                .duration(1000)
                .playOn(layoutScan);
        lavBatteryScan.pauseAnimation();
        // The delay matches the 1000 ms fade, so the view is hidden only after the scan layout has
        // faded. new Handler() binds to the calling thread's Looper, so this method must be called
        // on a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> setVisibility(GONE), 1000);
    }

    public void playAnimationDone(LinkedList<AppInfo> lstApp, long timeCleanOneApp, AnimationListener animationListener) {
        // stopAnimationStart may have set the view to GONE, so it is made visible again before the
        // saver layout is shown.
        setVisibility(VISIBLE);
        layoutSaver.setVisibility(VISIBLE);
        layoutScan.setVisibility(GONE);
        lavBatterySaver.setVisibility(VISIBLE);
        lavBatterySaver.playAnimation();
        startProgress(lstApp, timeCleanOneApp, animationListener);
    }

    public void startProgress(LinkedList<AppInfo> lstApp, long timeCleanOneApp, AnimationListener animationListener) {
        // The background colour change lasts 300 ms per app, so 5 apps give 1500 ms and an empty
        // list gives a change of zero length.
        SystemUtils.animationTransColor(getResources().getColor(R.color.battery_saver_1), getResources().getColor(R.color.battery_saver_2), lstApp.size() * 300, gradientView);
        new TaskBatterySaver(context, lstApp, timeCleanOneApp, new TaskBatterySaver.OnTaskBatterySaverListener() {
            @Override
            public void onProgress(AppInfo appInfo) {
                // The icon lookup falls back to the bundled drawable when the package can't be
                // found.
                ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(getContext(), appInfo.getPackageName()));
            }

            @Override
            public void onCompleted() {
                // Completion is passed straight on to the listener given to playAnimationDone or
                // startProgress.
                animationListener.onCompleted();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
