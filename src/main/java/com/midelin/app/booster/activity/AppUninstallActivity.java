/*
 * Shows a prompt naming the package passed in the launch intent and, when the user confirms, runs
 * a cleanup on that package, switches to a spinning-fan view and closes itself two seconds later.
 * The click listeners depend on the views bound in initViews and on packageName set in initData.
 * The cleanup first asks PackageManager to free storage through a reflective call, then tries to
 * delete the package's installed file. Any failure in either step is only printed, and the screen
 * still closes on its timer.
 */
package com.midelin.app.booster.activity;

import android.content.pm.ApplicationInfo;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.utils.NotificationUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class AppUninstallActivity extends BaseActivity {
    /**
     * Set in initData from the intent and read by the clean button. If the extra is absent it
     * stays null, and the prompt text then shows the word "null".
     */
    private String packageName;

    private View layoutDeleting;
    private View layoutContent;
    private ImageView ivFan;
    private TextView tvCancel;
    private TextView tvClean;
    private TextView tvContent;

    @Override
    protected String getClassName() {
        return AppUninstallActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        layoutDeleting = findViewById(R.id.layout_deleting);
        layoutContent = findViewById(R.id.layout_content);
        ivFan = findViewById(R.id.iv_fan);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvClean = findViewById(R.id.tv_clean);
    }

    @Override
    protected void initData() {
        // Clears the uninstall notification, so the prompt that opened this screen does not stay in the
        // shade.
        NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_UNINSTALL);
        // The extra named "EXTRA_TYPE" carries a package name here, not a type.
        packageName = getIntent().getStringExtra("EXTRA_TYPE");
        String htmlString = "<b>" + packageName + "</b> " + getString(R.string.remove_app_uninstall);
        // The two-argument fromHtml overload exists only from API 24, so older devices fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvContent.setText(Html.fromHtml(htmlString));
        }
    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(v -> {
            finish();
            // Passing 0, 0 right after finish removes the exit animation.
            overridePendingTransition(0, 0);
        });
        tvClean.setOnClickListener(v -> {
            // cleanCache runs synchronously on the UI thread, so the deleting layout appears only
            // after it returns.
            cleanCache(packageName);
            layoutDeleting.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
            // Pivots of 0.5 relative to the view itself spin the fan around its centre. The linear
            // interpolator gives a constant speed of one turn per 400 ms, repeated until the
            // activity closes.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(400);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            ivFan.startAnimation(rotateAnimation);
            // A no-argument Handler posts to the current thread's looper, which is the main thread
            // here. The screen closes after 2000 ms whatever cleanCache did.
            new Handler().postDelayed(() -> {
                finish();
                overridePendingTransition(0, 0);
            }, 2000);
        });
    }

    // Calls the hidden freeStorage method through reflection, then deletes the app's APK file
    private void cleanCache(String pkgName) {
        PackageManager pm = getPackageManager();
        try {
            // getMethod finds only public methods with exactly the signature (String, long,
            // IntentSender) on the runtime PackageManager class, and the call passes 0L and a null
            // sender. A missing method or a failed invocation is printed and skipped.
            getPackageManager().getClass().getMethod("freeStorage", String.class, long.class, IntentSender.class).invoke(pm, pkgName, 0L, null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            // Throws NameNotFoundException when the package is not installed, in which case
            // nothing is deleted. The boolean returned by delete is ignored.
            ApplicationInfo info = getPackageManager().getApplicationInfo(pkgName, 0);
            new File(info.sourceDir).delete();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_uninstall;
    }
}
