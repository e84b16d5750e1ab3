/*
 * Empty marker base class; the observer action types here extend it.
 */
package com.midelin.app.booster.observer;

public class ObserverAction {
}
