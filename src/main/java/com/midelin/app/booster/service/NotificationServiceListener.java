package com.midelin.app.booster.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.midelin.app.booster.model.NotificationInfo;
import com.midelin.app.booster.observer.ObserverActionAddListNotification;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Notification access service of the notification cleaner. While cleaning is on and inside its
 * time window, each clearable notification of an app chosen in NotificationSettingActivity is kept
 * here as a NotificationInfo and removed from the shade. The screen gets the whole list through
 * ObserverUtils, and one summary notification (id 10001) shows the kept apps' icons and count.
 * The system calls back on the main thread.
 */
public class NotificationServiceListener extends NotificationListenerService {

    private static NotificationServiceListener instance;

    /**
     * Newest first. NotificationClean removes rows by position in its own copy, so this list
     * keeps the same order as the lists it sends.
     */
    private final LinkedList<NotificationInfo> notificationInfoList = new LinkedList<>();

    /**
     * The running service, or null before the system has created it.
     */
    public static NotificationServiceListener getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Access is granted and the service is bound: notifications already in the shade are taken in.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        loadCurrentNotification();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (canClean(sbn)) {
            addNotification(sbn);
            cancelNotification(sbn.getKey());
            updateNotificationList();
        }
    }

    /**
     * Takes in every notification now in the shade that the current settings allow, e.g. right
     * after cleaning is turned on or the app list is confirmed, then refreshes the screen and the
     * summary. Oldest go in first, so the newest ends up at the top.
     */
    public void loadCurrentNotification() {
        StatusBarNotification[] activeNotifications = null;
        try {
            // Null while the service is not bound to the system.
            activeNotifications = getActiveNotifications();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (activeNotifications != null) {
            StatusBarNotification[] sorted = activeNotifications.clone();
            Arrays.sort(sorted, (a, b) -> Long.compare(a.getPostTime(), b.getPostTime()));
            for (StatusBarNotification sbn : sorted) {
                if (canClean(sbn)) {
                    addNotification(sbn);
                    cancelNotification(sbn.getKey());
                }
            }
        }
        updateNotificationList();
    }

    public List<NotificationInfo> getNotificationInfoList() {
        return notificationInfoList;
    }

    /**
     * Removes the entry at the adapter position, the same way NotificationClean removes it from
     * its own list. An out-of-range position does nothing.
     */
    public void removeItemLst(int position) {
        if (position >= 0 && notificationInfoList.size() > position) {
            NotificationInfo removed = notificationInfoList.get(position);
            Iterator<NotificationInfo> iter = notificationInfoList.iterator();
            while (iter.hasNext()) {
                if (iter.next() == removed) {
                    iter.remove();
                }
            }
        }
        updateSummaryNotification();
    }

    public void removeAllItem() {
        notificationInfoList.clear();
        updateSummaryNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Only clearable notifications of other apps picked in the settings, and only while cleaning
     * is on and the clock is inside the cleaning window.
     */
    private boolean canClean(StatusBarNotification sbn) {
        if (!PreferenceUtils.getInstance().canNotificationClean()) {
            return false;
        }
        if (!PreferenceUtils.getInstance().checkNotificationCleanTime()) {
            return false;
        }
        String packageName = sbn.getPackageName();
        // Our own summary notification must never be taken in.
        if (getPackageName().equals(packageName) || !sbn.isClearable()) {
            return false;
        }
        return PreferenceUtils.getInstance().getAppNotificationList().contains(packageName);
    }

    /**
     * Adds the notification at the top. A group summary carries no message of its own and is only
     * cleared, and a notification already kept (same key and post time) is not added twice.
     */
    private void addNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return;
        }
        for (NotificationInfo info : notificationInfoList) {
            if (sbn.getKey().equals(info.getKey()) && sbn.getPostTime() == info.getTime()) {
                return;
            }
        }
        Bundle extras = notification.extras;
        NotificationInfo info = new NotificationInfo(sbn.getPackageName(),
                getExtraText(extras, Notification.EXTRA_TITLE),
                getExtraText(extras, Notification.EXTRA_TEXT),
                sbn.getPostTime(),
                notification.contentIntent);
        info.setKey(sbn.getKey());
        notificationInfoList.addFirst(info);
    }

    private String getExtraText(Bundle extras, String key) {
        if (extras == null) {
            return "";
        }
        CharSequence text = extras.getCharSequence(key);
        return text == null ? "" : text.toString();
    }

    /**
     * Sends a copy of the whole list, since NotificationClean replaces its list with the one it
     * receives, then refreshes the summary notification.
     */
    private void updateNotificationList() {
        ObserverUtils.getInstance().notifyObservers(new ObserverActionAddListNotification(new ArrayList<>(notificationInfoList)));
        updateSummaryNotification();
    }

    /**
     * No kept notification removes the summary; otherwise it is posted again with the latest
     * icons while cleaning is on and inside its window.
     */
    private void updateSummaryNotification() {
        if (notificationInfoList.isEmpty()) {
            NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_CLEAN);
        } else if (PreferenceUtils.getInstance().canNotificationClean()
                && PreferenceUtils.getInstance().checkNotificationCleanTime()) {
            NotificationUtils.getInstance().postNotificationSpam(new ArrayList<>(notificationInfoList));
        }
    }
}
