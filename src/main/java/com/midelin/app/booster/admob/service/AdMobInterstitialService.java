/*
 * Keeps one cached interstitial per INTERSTITIAL_AD entry in a map keyed by array index, where
 * null marks an empty slot. requestUnavailable starts a load for every empty slot, and a
 * successful load fills its slot. getAvailableAd hands out the lowest-index loaded ad and clears
 * and reloads that slot.
 */
package com.midelin.app.booster.admob.service;

import android.content.Context;

import com.midelin.app.booster.admob.constant.AdMobUnitId;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Map;
import java.util.TreeMap;

public class AdMobInterstitialService {
    private final Context context;
    /**
     * TreeMap iterates keys in ascending order and accepts null values, which is what gives
     * lowest-index-first selection.
     */
    private final Map<Integer, InterstitialAd> map = new TreeMap<>();

    public AdMobInterstitialService(Context context) {
        this.context = context;
        for (int i = 0; i < AdMobUnitId.INTERSTITIAL_AD.length; i++) {
            map.put(i, null);
        }
    }

    public void requestUnavailable() {
        for (Map.Entry<Integer, InterstitialAd> entry : map.entrySet()) {
            // A slot whose load is still in flight is still null, so calling this again before
            // loads finish starts duplicate loads for that slot.
            if (entry.getValue() == null) {
                request(entry.getKey());
            }
        }
    }

    private void request(final int index) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, AdMobUnitId.INTERSTITIAL_AD[index], adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        map.put(index, interstitialAd);
                    }

                    // A failed load leaves the slot null until the next requestUnavailable retries
                    // it.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    public InterstitialAd getAvailableAd() {
        for (Map.Entry<Integer, InterstitialAd> entry : map.entrySet()) {
            InterstitialAd interstitialAd = entry.getValue();
            if (interstitialAd != null) {
                map.put(entry.getKey(), null);
                request(entry.getKey());
                return interstitialAd;
            }
        }
        return null;
    }
}
