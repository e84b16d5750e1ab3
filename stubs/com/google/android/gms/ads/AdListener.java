// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the events of an ad loader.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }
}
