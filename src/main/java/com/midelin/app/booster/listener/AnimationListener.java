/*
 * Callback invoked once an animation has finished.
 */
package com.midelin.app.booster.listener;

public interface AnimationListener {
    void onCompleted();
}
