/*
 * Routes process lifecycle events to AdMobOpenAdService, passing ON_START to its onStart method
 * and ignoring every other event.
 */
package com.midelin.app.booster.admob.service;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated Lifecycle Adapter class.
 */
public class AdMobOpenAdService_LifecycleAdapter implements GeneratedAdapter {
    final AdMobOpenAdService mReceiver;

    AdMobOpenAdService_LifecycleAdapter(AdMobOpenAdService receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handlers for every-event dispatch, so those passes do nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is present, onStart runs only if the logger approves the call.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
    }
}
