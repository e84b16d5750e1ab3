/*
 * Single entry point that starts the Mobile Ads SDK, owns the interstitial, native and app-open
 * services, and forwards load and native-display requests to them. Interstitials are shown here. A
 * show is refused while the configured interval since the last impression has not passed.
 * Otherwise the service's first loaded ad is shown and its full-screen events are relayed to the
 * caller's OnAdMobCallback. init must run before any other method, because every service field
 * stays null until then.
 */
package com.midelin.app.booster.admob.manager;

import android.app.Activity;
import android.widget.FrameLayout;

import com.midelin.app.booster.admob.constant.AdMobUnitId;
import com.midelin.app.booster.admob.impl.OnAdMobCallback;
import com.midelin.app.booster.admob.service.AdMobInterstitialService;
import com.midelin.app.booster.admob.service.AdMobNativeService;
import com.midelin.app.booster.admob.service.AdMobOpenAdService;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdMobManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static AdMobManager instance;

    public static AdMobManager getInstance() {
        if (instance == null) {
            synchronized (AdMobManager.class) {
                if (instance == null) {
                    instance = new AdMobManager();
                }
            }
        }
        return instance;
    }

    private AdMobInterstitialService adMobInterstitialService;
    private AdMobNativeService adMobNativeService;
    private AdMobOpenAdService adMobOpenAdService;

    public void init(MyApplication myApplication) {
        MobileAds.initialize(myApplication);
        adMobInterstitialService = new AdMobInterstitialService(myApplication);
        adMobNativeService = new AdMobNativeService(myApplication);
        adMobOpenAdService = new AdMobOpenAdService(myApplication);
    }

    public void requestInterstitial() {
        adMobInterstitialService.requestUnavailable();
    }

    public void requestNative() {
        adMobNativeService.requestUnavailable();
    }

    public void requestOpen() {
        adMobOpenAdService.requestUnavailable();
    }

    /**
     * Set only from onAdImpression, not when show is called, so a show that fails before an
     * impression does not start the interval. It starts at 0.
     */
    private long lastShowInterstitialTime;

    // Reloads the empty slots after each failed, dismissed or missing show
    public void showInterstitial(Activity activity, OnAdMobCallback onAdMobCallback) {
        long current = System.currentTimeMillis();
        // Elapsed time is the difference of two currentTimeMillis readings, compared with the
        // remote interstitial_ad_interval value. While lastShowInterstitialTime is still 0, the
        // difference is the whole epoch time, so the first show is not held back.
        if (current - lastShowInterstitialTime < RemoteConfig.getSeconds("interstitial_ad_interval")) {
            onAdMobCallback.onFailed();
            return;
        }

        // Taking an ad empties its slot and starts a reload of that slot inside the service, so
        // the same ad object is not handed out twice.
        InterstitialAd ad = adMobInterstitialService.getAvailableAd();
        if (ad == null) {
            onAdMobCallback.onFailed();
            adMobInterstitialService.requestUnavailable();
            return;
        }
        ad.show(activity);
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                onAdMobCallback.onFailed();
                adMobInterstitialService.requestUnavailable();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                onAdMobCallback.onShowed();

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                onAdMobCallback.onDismiss();
                adMobInterstitialService.requestUnavailable();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Timestamp for the interval check above: a showInterstitial call made before the
                // interval passes gets onFailed at once.
                lastShowInterstitialTime = System.currentTimeMillis();
                onAdMobCallback.onImpression();
                // Reports the show with its list-position label; for example, the third
                // interstitial id reports eCpm-2.
                FirebaseManager.getInstance().showAd("Interstitial", AdMobUnitId.getInterstitialName(ad.getAdUnitId()));
            }
        });
    }

    public void showMainFragmentNative(FrameLayout container) {
        adMobNativeService.showMainFragmentNative(container);
    }

    public boolean showAppLockNative(FrameLayout container) {
        return adMobNativeService.showAppLockNative(container);
    }
}
