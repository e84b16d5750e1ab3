package com.midelin.app.booster.activity;

import android.content.Intent;
import android.os.Bundle;

import com.midelin.app.booster.R;
import com.midelin.app.booster.admob.manager.AdMobManager;
import com.midelin.app.booster.firebase.FirebaseManager;

/**
 * Launcher screen. It starts the remote config fetch and the ad loads, then hands on to
 * MainActivity and closes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected String getClassName() {
        return SplashActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        FirebaseManager.getInstance().fetchAndActivate();
        AdMobManager.getInstance().requestInterstitial();
        AdMobManager.getInstance().requestNative();
        AdMobManager.getInstance().requestOpen();
    }

    @Override
    protected void initListener() {

    }

    /**
     * The hand-off waits for onResume: by then this screen has started, so it is the current
     * activity when the app comes to the foreground and no open ad is shown over the start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
