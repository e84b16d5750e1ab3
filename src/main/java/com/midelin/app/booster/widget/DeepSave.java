/*
 * Shows a battery-saving screen as a system overlay window on top of other apps, plays a scan
 * animation over a list of apps, then fades it out and takes the window down. The constructor
 * inflates the layout once and keeps it in rootView. Each startAnimation call attaches that same
 * view to the WindowManager with the params from setupLayout. When the scan view reports
 * completion, it fades for 500 ms and is then detached. Only the overlay window ties the calls
 * together; there is no other shared state.
 */
package com.midelin.app.booster.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.ScreenUtils;
import com.midelin.app.booster.utils.StatusBarUtils;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.LinkedList;

public class DeepSave {
    private final Context context;
    private final WindowManager windowManager;
    private View rootView;
    private BatteryScanView batteryScanView;

    public DeepSave(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView();
    }

    /**
     * Below Android O the window uses TYPE_SYSTEM_ERROR; from O on it uses
     * TYPE_APPLICATION_OVERLAY, the overlay type those versions accept. The height adds the status
     * bar, navigation bar and 100 px to the screen height, so the window reaches past the visible
     * area (for example 1920 + 72 + 144 + 100 = 2236 px).
     */
    public WindowManager.LayoutParams setupLayout() {
        int windowType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        int height = ScreenUtils.getScreenSize(context).y + StatusBarUtils.getHeightStatusBar(context, true) + StatusBarUtils.getNavigationBarHeight(context) + 100;

        // Not focusable and not touchable, so keys and touches go to whatever lies beneath. The
        // layout-in-screen and no-limits flags let the window cover the status bar area, and TOP
        // gravity anchors it there.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        lp.gravity = Gravity.TOP;

        return lp;
    }

    private void initView() {
        // A null parent is passed, so the size comes only from the window params supplied when the
        // view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_deep_save, null);
        batteryScanView = rootView.findViewById(R.id.battery_scan_view);

        LinearLayout layout = rootView.findViewById(R.id.layout_toolbar);

        TextView tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(rootView.getResources().getString(R.string.battery_saving));
        // The window covers the status bar, so the toolbar gets top padding equal to the status
        // bar height to keep the title visible.
        if (StatusBarUtils.getHeightStatusBar(context, true) > 0)
            layout.setPadding(0, StatusBarUtils.getHeightStatusBar(context, true), 0, 0);
    }

    public void startAnimation(LinkedList<AppInfo> listApp) {
        windowManager.addView(rootView, setupLayout());
        // Alpha and visibility are reset because the previous run faded the view out and set it to
        // GONE.
        batteryScanView.setAlpha(1);
        batteryScanView.setVisibility(View.VISIBLE);
        batteryScanView.playAnimationDone(listApp, 1000, () -> {
            YoYo.with(Techniques.FadeOut).duration(500).playOn(batteryScanView);
            // The delay equals the fade duration, so the window is hidden and removed only after
            // the fade ends. The no-argument Handler posts to the looper of the thread running
            // this callback.
            new Handler().postDelayed(() -> {
                batteryScanView.setVisibility(View.GONE);
                try {
                    // removeView throws if the view is not attached; the exception is only
                    // printed.
                    windowManager.removeView(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        });

    }
}
