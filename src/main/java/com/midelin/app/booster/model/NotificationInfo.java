package com.midelin.app.booster.model;

import android.app.PendingIntent;

/**
 * One captured notification of another app. Holds a PendingIntent, so it is not Serializable.
 */
public class NotificationInfo {
    private final String packageName;
    private final String title;
    private final String text;
    // Post time in milliseconds, shown through NotificationUtils.getDistanceTime.
    private final long time;
    // Sent when the row is tapped; may be null.
    private final PendingIntent pendingIntent;
    // The system key of the notification, used to cancel it; may be null.
    private String key;
    // Messages this entry stands for, summed into the summary notification's count.
    private int msgCount = 1;

    public NotificationInfo(String packageName, String title, String text, long time, PendingIntent pendingIntent) {
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.time = time;
        this.pendingIntent = pendingIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
