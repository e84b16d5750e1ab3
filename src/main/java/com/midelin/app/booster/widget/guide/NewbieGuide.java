/*
 * Hands out a guide Builder tied to the given activity; this class keeps no state and cannot be
 * instantiated.
 */
package com.midelin.app.booster.widget.guide;

import android.app.Activity;

import com.midelin.app.booster.widget.guide.core.Builder;

/**
 * Entry point of the newbie guide: NewbieGuide.with(activity).setName(..).addGuidePage(..).start().
 */
public class NewbieGuide {

    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        // Each call returns its own new Builder instance.
        return new Builder(activity);
    }
}
