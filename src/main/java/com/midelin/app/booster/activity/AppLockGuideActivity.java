package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.midelin.app.booster.R;

/**
 * First use of app lock. It explains the feature and asks for usage access (to see which app is
 * in front) and the floating window (to show the lock over it), then opens pattern creation.
 */
public class AppLockGuideActivity extends BaseActivity {
    private TextView tvStart;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AppLockGuideActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_lock_guide;
    }

    @Override
    protected String getClassName() {
        return AppLockGuideActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle(R.string.app_lock);
        tvStart = findViewById(R.id.tv_start);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        tvStart.setOnClickListener(v -> {
            try {
                // Pattern creation opens only once both accesses are granted; it leads on to the
                // security question and the lock list.
                requestUsagePermission(() -> {
                    requestFloatingPermission(() -> {
                        startActivity(new Intent(AppLockGuideActivity.this, PatternCreateActivity.class));
                        finish();
                        return null;
                    });
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
