// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members the app calls.
// Every ad load answers "no fill" through its load callback, so the app runs its no-ad branches.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in: no ad service, every load answers no fill");
    }
}
