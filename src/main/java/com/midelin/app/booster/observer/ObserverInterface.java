/*
 * Callback that an observer implements to receive each action of type T.
 */
package com.midelin.app.booster.observer;

public interface ObserverInterface<T> {
    void notifyAction(T action);
}
