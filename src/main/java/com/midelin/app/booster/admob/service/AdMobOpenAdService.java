/*
 * Keeps app-open ads in index-keyed slots, one per OPEN_AD entry, and shows one when the app
 * returns to the foreground. It registers for activity lifecycle callbacks to track the current
 * activity and the time of the last pause. It also observes the process lifecycle, and its
 * ON_START handler checks the leave interval before trying to show. A show picks the lowest-index
 * ad loaded under four hours ago, clearing and reloading every slot it passes. isShowingAd blocks
 * a second show until the first is dismissed.
 */
package com.midelin.app.booster.admob.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.midelin.app.booster.activity.AppInstallActivity;
import com.midelin.app.booster.activity.AppUninstallActivity;
import com.midelin.app.booster.activity.PatternUnlockActivity;
import com.midelin.app.booster.activity.SplashActivity;
import com.midelin.app.booster.admob.constant.AdMobUnitId;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AdMobOpenAdService implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private final MyApplication myApplication;
    private boolean isShowingAd = false;
    /**
     * Last activity started or resumed. It is set to null when any activity is destroyed, even one
     * that is not the current one, and showAdIfAvailable does nothing while it is null.
     */
    private Activity currentActivity;
    /**
     * Maps slot index to a loaded ad with its load time. null means empty, and TreeMap order makes
     * lower indexes win.
     */
    private final Map<Integer, MyOpenAd> map = new TreeMap<>();

    public AdMobOpenAdService(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Observing the process lifecycle means onStart fires when the app as a whole moves to the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        for (int i = 0; i < AdMobUnitId.OPEN_AD.length; i++) {
            map.put(i, null);
        }
    }

    public void requestUnavailable() {
        for (Map.Entry<Integer, MyOpenAd> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                request(entry.getKey());
            }
        }
    }

    private void request(final int index) {
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // The load time recorded here is what the four-hour freshness check reads.
                        map.put(index, new MyOpenAd(ad, new Date().getTime()));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(myApplication, AdMobUnitId.OPEN_AD[index], request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long loadTime) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3h59m ago is still usable and one loaded
        // exactly 4 hours ago is not.
        return (dateDifference < numMilliSecondsPerHour * 4);
    }

    /**
     * Walks slots by index. Every empty or stale slot before the first fresh ad is cleared and
     * re-requested. The fresh ad is taken and its slot reloaded, and later slots are left alone.
     * Example: slot 0 empty, slot 1 loaded 5 hours ago, slot 2 loaded 1 hour ago: loads start for
     * 0, 1 and 2, and slot 2's ad is returned. With no fresh ad, every slot gets a new load and
     * null comes back.
     */
    private AppOpenAd getAvailableAd() {
        for (Map.Entry<Integer, MyOpenAd> entry : map.entrySet()) {
            MyOpenAd myOpenAd = entry.getValue();
            if (myOpenAd != null && wasLoadTimeLessThanNHoursAgo(myOpenAd.getLoadTime())) {
                map.put(entry.getKey(), null);
                request(entry.getKey());
                return myOpenAd.getOpenAd();
            } else {
                map.put(entry.getKey(), null);
                request(entry.getKey());
            }
        }
        return null;
    }

    public void showAdIfAvailable() {
        if (currentActivity == null) {
            return;
        }
        // No app-open ad is placed over these activities.
        if (currentActivity instanceof SplashActivity
                || currentActivity instanceof PatternUnlockActivity
                || currentActivity instanceof AppInstallActivity
                || currentActivity instanceof AppUninstallActivity) {
            return;
        }

        // Checked before taking an ad, so a call made while an ad is on screen keeps the loaded one.
        if (isShowingAd) {
            return;
        }
        AppOpenAd appOpenAd = getAvailableAd();
        if (appOpenAd == null) {
            return;
        }
        // A failed show leaves isShowingAd false and refills nothing here. The emptied slot
        // already has a reload started by getAvailableAd.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        isShowingAd = false;
                        requestUnavailable();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set once the ad is on screen and cleared on dismissal. Foreground starts
                        // between those two points return early at the guard above.
                        isShowingAd = true;
                        FirebaseManager.getInstance().showAd(
                                "Open",
                                AdMobUnitId.getOpenName(appOpenAd.getAdUnitId()));
                    }
                });
        appOpenAd.show(currentActivity);
    }

    public static class MyOpenAd {
        private final AppOpenAd openAd;
        private final long loadTime;

        public MyOpenAd(AppOpenAd openAd, long loadTime) {
            this.openAd = openAd;
            this.loadTime = loadTime;
        }

        public long getLoadTime() {
            return loadTime;
        }

        public AppOpenAd getOpenAd() {
            return openAd;
        }
    }

    /**
     * Time of the most recent pause of any activity. It starts at 0, so before any pause the
     * elapsed value is the whole epoch time.
     */
    private long leaveTime;

    private boolean timeIsOk() {
        // Moving between this app's own activities also pauses one and resets leaveTime, so the
        // interval counts from the last pause, not from when the app went to the background.
        return System.currentTimeMillis() - leaveTime > RemoteConfig.getSeconds("open_ad_leave_interval");
    }

    // ---- 进入前台 -----
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (timeIsOk()) {
            showAdIfAvailable();
        }

    }

    // ------- 监听activity生命周期 ---------
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set on both start and resume so showAdIfAvailable has a target once an activity is
        // visible.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        leaveTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }


}
