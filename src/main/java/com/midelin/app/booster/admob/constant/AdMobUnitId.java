/*
 * Holds the AdMob application id and three ordered lists of ad unit ids. It also maps a loaded
 * ad's unit id back to a short label built from its position in its list. The interstitial and
 * open-ad services size their slot maps from these arrays and load slot i from entry i, so an ad's
 * slot index and its label number are the same. The labels are what AdMobManager and
 * AdMobOpenAdService report to FirebaseManager when an ad is seen.
 */
package com.midelin.app.booster.admob.constant;

public class AdMobUnitId {
    public static final String ADMOB_APPLICATION_ID = "YOUR_ADMOB_APPLICATION_ID";
    /**
     * Forty interstitial unit ids, one load slot each in AdMobInterstitialService. Because that
     * service walks its slots by index, earlier entries are offered first when an ad is taken.
     * Reordering the array changes which unit is shown first and which label each unit reports.
     */
    public static final String[] INTERSTITIAL_AD = {
            "YOUR_INTERSTITIAL_AD_UNIT_ID_01",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_02",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_03",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_04",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_05",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_06",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_07",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_08",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_09",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_10",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_11",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_12",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_13",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_14",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_15",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_16",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_17",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_18",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_19",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_20",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_21",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_22",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_23",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_24",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_25",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_26",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_27",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_28",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_29",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_30",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_31",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_32",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_33",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_34",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_35",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_36",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_37",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_38",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_39",
            "YOUR_INTERSTITIAL_AD_UNIT_ID_40",
    };

    /**
     * Thirty app-open unit ids, one slot each in AdMobOpenAdService. They are also tried lowest
     * index first, so order matters here the same way as for the interstitial list.
     */
    public static final String[] OPEN_AD = {
            "YOUR_OPEN_AD_UNIT_ID_01",
            "YOUR_OPEN_AD_UNIT_ID_02",
            "YOUR_OPEN_AD_UNIT_ID_03",
            "YOUR_OPEN_AD_UNIT_ID_04",
            "YOUR_OPEN_AD_UNIT_ID_05",
            "YOUR_OPEN_AD_UNIT_ID_06",
            "YOUR_OPEN_AD_UNIT_ID_07",
            "YOUR_OPEN_AD_UNIT_ID_08",
            "YOUR_OPEN_AD_UNIT_ID_09",
            "YOUR_OPEN_AD_UNIT_ID_10",
            "YOUR_OPEN_AD_UNIT_ID_11",
            "YOUR_OPEN_AD_UNIT_ID_12",
            "YOUR_OPEN_AD_UNIT_ID_13",
            "YOUR_OPEN_AD_UNIT_ID_14",
            "YOUR_OPEN_AD_UNIT_ID_15",
            "YOUR_OPEN_AD_UNIT_ID_16",
            "YOUR_OPEN_AD_UNIT_ID_17",
            "YOUR_OPEN_AD_UNIT_ID_18",
            "YOUR_OPEN_AD_UNIT_ID_19",
            "YOUR_OPEN_AD_UNIT_ID_20",
            "YOUR_OPEN_AD_UNIT_ID_21",
            "YOUR_OPEN_AD_UNIT_ID_22",
            "YOUR_OPEN_AD_UNIT_ID_23",
            "YOUR_OPEN_AD_UNIT_ID_24",
            "YOUR_OPEN_AD_UNIT_ID_25",
            "YOUR_OPEN_AD_UNIT_ID_26",
            "YOUR_OPEN_AD_UNIT_ID_27",
            "YOUR_OPEN_AD_UNIT_ID_28",
            "YOUR_OPEN_AD_UNIT_ID_29",
            "YOUR_OPEN_AD_UNIT_ID_30",
    };

    /**
     * Thirty native unit ids. Neither lookup method below searches this list, so a native unit id
     * passed to either one maps to NONE.
     */
    public static final String[] NATIVE_AD = {
            "YOUR_NATIVE_AD_UNIT_ID_01",
            "YOUR_NATIVE_AD_UNIT_ID_02",
            "YOUR_NATIVE_AD_UNIT_ID_03",
            "YOUR_NATIVE_AD_UNIT_ID_04",
            "YOUR_NATIVE_AD_UNIT_ID_05",
            "YOUR_NATIVE_AD_UNIT_ID_06",
            "YOUR_NATIVE_AD_UNIT_ID_07",
            "YOUR_NATIVE_AD_UNIT_ID_08",
            "YOUR_NATIVE_AD_UNIT_ID_09",
            "YOUR_NATIVE_AD_UNIT_ID_10",
            "YOUR_NATIVE_AD_UNIT_ID_11",
            "YOUR_NATIVE_AD_UNIT_ID_12",
            "YOUR_NATIVE_AD_UNIT_ID_13",
            "YOUR_NATIVE_AD_UNIT_ID_14",
            "YOUR_NATIVE_AD_UNIT_ID_15",
            "YOUR_NATIVE_AD_UNIT_ID_16",
            "YOUR_NATIVE_AD_UNIT_ID_17",
            "YOUR_NATIVE_AD_UNIT_ID_18",
            "YOUR_NATIVE_AD_UNIT_ID_19",
            "YOUR_NATIVE_AD_UNIT_ID_20",
            "YOUR_NATIVE_AD_UNIT_ID_21",
            "YOUR_NATIVE_AD_UNIT_ID_22",
            "YOUR_NATIVE_AD_UNIT_ID_23",
            "YOUR_NATIVE_AD_UNIT_ID_24",
            "YOUR_NATIVE_AD_UNIT_ID_25",
            "YOUR_NATIVE_AD_UNIT_ID_26",
            "YOUR_NATIVE_AD_UNIT_ID_27",
            "YOUR_NATIVE_AD_UNIT_ID_28",
            "YOUR_NATIVE_AD_UNIT_ID_29",
            "YOUR_NATIVE_AD_UNIT_ID_30",
    };


    /**
     * Linear search for the position of uid in INTERSTITIAL_AD. The label uses the zero-based
     * index, so the first entry gives eCpm-0 and the fortieth gives eCpm-39. A null uid throws
     * NullPointerException at uid.equals. If the same id appears twice, the lower index wins
     * because the loop returns on the first match.
     */
    public static String getInterstitialName(String uid) {
        for (int i = 0; i < INTERSTITIAL_AD.length; i++) {
            if (uid.equals(INTERSTITIAL_AD[i])) {
                return "eCpm-" + i;
            }
        }
        // Returned for any id not in the list, including ids taken from the open or native arrays.
        return "NONE";
    }

    /**
     * Same search over OPEN_AD: the first entry maps to eCpm-0, the thirtieth to eCpm-29 and an
     * unknown id to NONE. These labels overlap with getInterstitialName's, so the ad format has to
     * be reported next to the label to tell the two apart.
     */
    public static String getOpenName(String uid) {
        for (int i = 0; i < OPEN_AD.length; i++) {
            if (uid.equals(OPEN_AD[i])) {
                return "eCpm-" + i;
            }
        }
        return "NONE";
    }

}
