package com.midelin.app.booster.admob.service;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.admob.constant.AdMobUnitId;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one slot per native unit id, keyed by index, like the interstitial service. A null value
 * means the slot is empty, or its load is still pending or failed. A loaded ad is placed into a
 * caller's container; with none loaded the container is left as it is.
 */
public class AdMobNativeService {
    private final MyApplication myApplication;
    /**
     * TreeMap keeps the keys ascending, so scans go from index 0 upward.
     */
    private final Map<Integer, NativeAd> map = new TreeMap<>();

    public AdMobNativeService(MyApplication myApplication) {
        this.myApplication = myApplication;
        for (int i = 0; i < AdMobUnitId.NATIVE_AD.length; i++) {
            map.put(i, null);
        }
    }

    /**
     * Loads every empty slot. A slot with a load still in flight is also null, so calling this
     * again can start duplicate loads for it.
     */
    public void requestUnavailable() {
        for (Map.Entry<Integer, NativeAd> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                request(entry.getKey());
            }
        }
    }

    private void request(final int index) {
        AdLoader adLoader = new AdLoader.Builder(myApplication, AdMobUnitId.NATIVE_AD[index])
                .forNativeAd(nativeAd -> {
                    map.put(index, nativeAd);
                    // The home screen may have asked before any ad was ready; it gets this one.
                    FrameLayout container = myApplication.getMainFragmentNativeContainer();
                    if (container != null && container.getChildCount() == 0) {
                        showMainFragmentNative(container);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The slot stays empty until the next requestUnavailable.
                    }

                    @Override
                    public void onAdImpression() {
                        // Named by slot index, the same "eCpm-i" scheme as the other formats.
                        FirebaseManager.getInstance().showAd("Native", "eCpm-" + index);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns the lowest-index loaded ad, clears that slot and starts its reload. Returns null
     * when nothing is loaded.
     */
    private NativeAd getAvailableAd() {
        for (Map.Entry<Integer, NativeAd> entry : map.entrySet()) {
            NativeAd nativeAd = entry.getValue();
            if (nativeAd != null) {
                map.put(entry.getKey(), null);
                request(entry.getKey());
                return nativeAd;
            }
        }
        return null;
    }

    public void showMainFragmentNative(FrameLayout container) {
        showNative(container);
    }

    /**
     * Returns true only when an ad was placed in the container.
     */
    public boolean showAppLockNative(FrameLayout container) {
        return showNative(container);
    }

    private boolean showNative(FrameLayout container) {
        if (container == null) {
            return false;
        }
        NativeAd nativeAd = getAvailableAd();
        if (nativeAd == null) {
            // Nothing loaded: the container keeps its content and the empty slots load again.
            requestUnavailable();
            return false;
        }
        NativeAdView adView = new NativeAdView(container.getContext());
        View content = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_admob_native, adView, false);
        adView.addView(content);

        TextView tvHeadline = content.findViewById(R.id.tv_ad_headline);
        tvHeadline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(tvHeadline);

        // Body, icon and button are optional parts of a native ad.
        TextView tvBody = content.findViewById(R.id.tv_ad_body);
        if (nativeAd.getBody() == null) {
            tvBody.setVisibility(View.GONE);
        } else {
            tvBody.setText(nativeAd.getBody());
        }
        adView.setBodyView(tvBody);

        ImageView ivIcon = content.findViewById(R.id.iv_ad_icon);
        if (nativeAd.getIcon() == null) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setIconView(ivIcon);

        TextView tvCallToAction = content.findViewById(R.id.tv_ad_call_to_action);
        if (nativeAd.getCallToAction() == null) {
            tvCallToAction.setVisibility(View.INVISIBLE);
        } else {
            tvCallToAction.setText(nativeAd.getCallToAction());
        }
        adView.setCallToActionView(tvCallToAction);

        adView.setNativeAd(nativeAd);
        // The ad shown before in this container is released.
        destroyShown(container);
        adView.setTag(nativeAd);
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        return true;
    }

    private void destroyShown(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof NativeAd) {
                ((NativeAd) tag).destroy();
            }
        }
        container.removeAllViews();
    }
}
