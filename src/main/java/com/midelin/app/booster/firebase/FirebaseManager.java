/*
 * Wraps one shared Firebase Analytics handle and one Remote Config handle behind a lazily created
 * singleton. init must run first with a Context, because every other method dereferences the two
 * fields it sets and would throw a NullPointerException before then. Each logging method builds a
 * Bundle of parameters and sends one event. It uses Firebase's standard event and parameter names
 * where they exist and plain string names for the app's own feature events. Config reads return
 * whatever values are currently active, starting with the bundled XML defaults.
 */
package com.midelin.app.booster.firebase;

import android.content.Context;
import android.os.Bundle;

import com.midelin.app.booster.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FirebaseManager instance;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    public static FirebaseManager getInstance() {
        // The unsynchronized first check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A one-hour minimum interval (3600 seconds) means fetches within that window are served
        // from cache rather than from the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // These XML defaults are what fetchLong and fetchBoolean return until fetched values are
        // activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void fetchAndActivate() {
        // Fetches and then activates new values in the background, so reads right after this call
        // may still see the old ones.
        firebaseRemoteConfig.fetchAndActivate();
    }

    public long fetchLong(String key) {
        // A key with no fetched or default value yields 0 here and false in fetchBoolean, per
        // Remote Config's static defaults.
        return firebaseRemoteConfig.getLong(key);
    }

    public boolean fetchBoolean(String key) {
        return firebaseRemoteConfig.getBoolean(key);
    }

    public void screenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * The second argument fills SCREEN_CLASS; the permission dialog passes its permission key here
     * rather than a class name.
     */
    public void screenView(String screenName, String screenClass) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void tutorialBegin(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);
    }

    public void tutorialComplete() {
        // There are no parameters, so a null bundle is passed instead of an empty one.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    public void selectContent(String content, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Logged as the standard AD_IMPRESSION event. Source and platform are fixed strings; only the
     * format and unit name vary.
     */
    public void showAd(String adFormat, String adUnitName) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_format", adFormat);
        bundle.putString("ad_unit_name", adUnitName);
        bundle.putString("ad_source", "AdMob");
        bundle.putString("ad_platform", "Android");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }

    /**
     * 打开独立页面
     */
    public void openScreen(String screenName) {
        // Custom event names like this one are case-sensitive strings, so reports must query them
        // exactly as written.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", screenName);
        firebaseAnalytics.logEvent("OpenScreen", bundle);
    }

    /**
     * 垃圾清理
     */
    public void junkClean() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("JunkClean", bundle);
    }

    /**
     * 手机加速
     */
    public void phoneBoost() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("PhoneBoost", bundle);
    }

    /**
     * CPU降温
     */
    public void cpuCooler() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("CpuCooler", bundle);
    }

    /**
     * 省电使用
     */
    public void batterySaver(String type) {
        // The Type key is reused by every later method here that takes a single type string, so
        // reports can filter them the same way.
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("BatterySaver", bundle);
    }

    /**
     * 病毒查杀
     */
    public void antivirus(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("AntiVirus", bundle);
    }

    /**
     * 应用锁使用
     */
    public void appLockUsed() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("AppLockUsed", bundle);
    }

    /**
     * 应用锁
     */
    public void appLock(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("AppLock", bundle);
    }

    /**
     * 通知清理使用
     */
    public void notificationCleanUsed() {
        // Unlike its neighbours, this event name starts lowercase. Because names are
        // case-sensitive, it is logged separately from NotificationClean.
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("notificationCleanUsed", bundle);
    }

    /**
     * 通知清理
     */
    public void notificationClean() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("NotificationClean", bundle);
    }

    /**
     * 应用管理
     */
    public void appManager(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("AppManager", bundle);
    }

    /**
     * 给应用评星
     */
    public void rateUs(String button, float rating) {
        // Sent by the rating dialog with the button label. Rating is 0 when the user never moved
        // the bar.
        Bundle bundle = new Bundle();
        bundle.putString("Button", button);
        bundle.putFloat("Rating", rating);
        firebaseAnalytics.logEvent("RateUs", bundle);
    }

    /**
     * 评星跳转谷歌商店
     */
    public void toGoogleRate() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("ToGoogleRate", bundle);
    }

    /**
     * 垃圾提示
     */
    public void junkReminder(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("JunkReminder", bundle);
    }

    /**
     * 实时加速
     */
    public void boostReminder(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("BoostReminder", bundle);
    }

    /**
     * 实时降温
     */
    public void coolerReminder(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("CoolerReminder", bundle);
    }

    /**
     * 实时省电
     */
    public void saverReminder(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("SaverReminder", bundle);
    }

    /**
     * 应用更新通知
     */
    public void updateAlert(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        firebaseAnalytics.logEvent("UpdateAlert", bundle);
    }
}
