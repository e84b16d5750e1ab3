/*
 * LinearLayout that inflates the anti-virus scan layout and lets callers drive it. Callers can
 * start and pause the Lottie scan animation, update a progress bar and an app-name label, and fade
 * in a warning layer. stopAnimationScan pauses the animation and then hides the whole view one
 * second later.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.midelin.app.booster.R;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

public class VirusScanView extends LinearLayout {
    private TextView tvAppName;
    private ProgressBar progressBar;
    private LottieAnimationView lavScan;
    private FrameLayout layoutWarning;

    public VirusScanView(Context context) {
        super(context);
        initView();
    }

    public VirusScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.animation_anti_virus, this);
        tvAppName = findViewById(R.id.tv_package_name);
        progressBar = findViewById(R.id.progress_bar);
        lavScan = findViewById(R.id.lav_scan);
        layoutWarning = findViewById(R.id.layout_warning);
    }

    public void startAnimationScan() {
        lavScan.playAnimation();
    }

    public void stopAnimationScan() {
        lavScan.pauseAnimation();
        // Paused rather than cancelled, so the current frame stays on screen until the view is set
        // GONE after 1000 ms; the Handler posts to the calling thread's Looper.
        new Handler().postDelayed(() -> setVisibility(GONE), 1000);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setContent(String content) {
        // Null or empty text is ignored, leaving the previous label in place.
        if (!TextUtils.isEmpty(content)) {
            tvAppName.setText(content);
        }
    }

    public void showWarning() {
        // The fade is started only while the warning is fully transparent; once its alpha is above
        // 0, further calls do nothing.
        if (layoutWarning.getAlpha() == 0) {
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(layoutWarning);
        }
    }
}
