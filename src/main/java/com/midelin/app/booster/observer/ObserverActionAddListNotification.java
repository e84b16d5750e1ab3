/*
 * Observer action carrying a list of notification entries; the public list field holds the same
 * list that was passed in.
 */
package com.midelin.app.booster.observer;

import com.midelin.app.booster.model.NotificationInfo;

import java.util.List;

public class ObserverActionAddListNotification extends ObserverAction {
    public List<NotificationInfo> list;

    public ObserverActionAddListNotification(List<NotificationInfo> list){
        this.list = list;
    }
}
