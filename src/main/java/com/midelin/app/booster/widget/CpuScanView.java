package com.midelin.app.booster.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.listener.AnimationListener;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

/**
 * Full-screen CPU cooler animation: a spinner over a warm background while running apps are
 * scanned, then the same spinner while the background cools down to blue.
 */
public class CpuScanView extends RelativeLayout {
    /**
     * How long the cool-down animation runs before its listener is called.
     */
    private static final long TIME_COOL_DOWN = 4000;

    private final Context context;
    private View gradientView;
    private CircleRotateLoading circleLoading;
    private TextView tvStatus;
    private final Runnable hideRunnable = () -> {
        setVisibility(GONE);
        circleLoading.stop();
    };

    public CpuScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CpuScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.animation_cpu_cooler, this);
        gradientView = findViewById(R.id.gradient_cpu_cooler);
        circleLoading = findViewById(R.id.circle_loading_cpu);
        tvStatus = findViewById(R.id.tv_cpu_status);
        circleLoading.setColor(Color.WHITE);
        // Touches stop here while the view shows, so the app list below cannot be used.
        setClickable(true);
    }

    public void playAnimationStart() {
        setVisibility(VISIBLE);
        tvStatus.setText(R.string.cpu_scan_analyzing);
        circleLoading.start();
    }

    /**
     * Fades out over 1000 ms, then leaves the layout.
     */
    public void stopAnimationStart() {
        YoYo.with(Techniques.FadeOut).duration(1000).playOn(this);
        postDelayed(hideRunnable, 1000);
    }

    /**
     * Shows the view again, cools the background colour down and calls the listener once, after
     * TIME_COOL_DOWN ms.
     */
    public void playAnimationDone(final AnimationListener animationListener) {
        // A fade-out that has not finished yet must not hide the view again.
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
        tvStatus.setText(R.string.cpu_scan_cooling);
        circleLoading.start();
        SystemUtils.animationTransColor(getResources().getColor(R.color.cpu_scan_1), getResources().getColor(R.color.cpu_scan_2), TIME_COOL_DOWN, gradientView);
        postDelayed(() -> {
            circleLoading.stop();
            animationListener.onCompleted();
        }, TIME_COOL_DOWN);
    }
}
