// Stand-in for Firebase Remote Config: no server. setDefaultsAsync loads the app's defaults XML
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>) and the getters answer from it, 0 or
// false for a key it lacks; fetchAndActivate has nothing to fetch and keeps them.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static volatile FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (FirebaseRemoteConfig.class) {
                if (instance == null) {
                    instance = new FirebaseRemoteConfig();
                }
            }
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Unlike the real method, which returns a Task and applies defaults in the background, this
     * parses on the calling thread, and on a read error keeps the earlier values.
     */
    public synchronized void setDefaultsAsync(int resourceId) {
        // Like the real library, which knows the app through its own start-up, this takes the
        // process's application context.
        Context context = ActivityThread.currentApplication();
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value") && key != null) {
                        defaults.put(key, parser.getText().trim());
                        key = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "defaults not read", e);
            return;
        }
        values.clear();
        values.putAll(defaults);
    }

    public void fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "stand-in: no server, the defaults stay active");
    }

    public synchronized long getLong(String key) {
        String value = values.get(key);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public synchronized boolean getBoolean(String key) {
        String value = values.get(key);
        // Only "true", in any case, and "1" count as true here; the real library also accepts t,
        // yes, y and on.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
