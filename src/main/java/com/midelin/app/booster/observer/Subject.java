/*
 * Registry contract: observers of type T are added or removed, then passed actions of type K.
 */
package com.midelin.app.booster.observer;

public interface Subject<T, K> {
    void registerObserver(T t);

    void removeObserver(T t);

    void notifyObservers(K action);
}
