package com.midelin.app.booster.utils;

import com.midelin.app.booster.observer.ObserverAction;
import com.midelin.app.booster.observer.ObserverInterface;
import com.midelin.app.booster.observer.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide subject: screens register here and receive every ObserverAction sent by receivers,
 * services and other screens. Observers test the action type with instanceof.
 */
public class ObserverUtils implements Subject<ObserverInterface, ObserverAction> {

    private static volatile ObserverUtils instance;

    private final List<ObserverInterface> observers = new ArrayList<>();

    public static ObserverUtils getInstance() {
        if (instance == null) {
            synchronized (ObserverUtils.class) {
                if (instance == null) {
                    instance = new ObserverUtils();
                }
            }
        }
        return instance;
    }

    /**
     * An observer is kept once, however often it registers.
     */
    @Override
    public void registerObserver(ObserverInterface observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(ObserverInterface observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Walks a copy of the list, because an observer may open a screen that registers or removes
     * observers while the action is being delivered.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void notifyObservers(ObserverAction action) {
        List<ObserverInterface> snapshot;
        synchronized (observers) {
            snapshot = new ArrayList<>(observers);
        }
        for (ObserverInterface observer : snapshot) {
            observer.notifyAction(action);
        }
    }
}
