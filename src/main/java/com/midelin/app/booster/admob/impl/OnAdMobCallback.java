/*
 * Hooks that AdMobManager.showInterstitial calls for a refused or failed show, an impression, a
 * display and a close.
 */
package com.midelin.app.booster.admob.impl;

public interface OnAdMobCallback {
    void onFailed();

    void onImpression();

    void onShowed();

    void onDismiss();
}
