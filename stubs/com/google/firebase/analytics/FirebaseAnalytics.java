// Stand-in for Firebase Analytics: no server; it logs each event it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * This stub only writes the event to the log; the real FirebaseAnalytics records it for
     * upload.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + (params == null ? "" : " " + params));
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SELECT_CONTENT = "select_content";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
    }
}
