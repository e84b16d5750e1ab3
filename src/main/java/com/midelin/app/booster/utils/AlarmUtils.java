package com.midelin.app.booster.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.midelin.app.booster.receiver.AlarmReceiver;

/**
 * One-shot alarms delivered to AlarmReceiver. The key names the job ("ALARM_JUNK_FILE",
 * "ALARM_PHONE_BOOST", "ACTION_REPEAT_SERVICE") and travels as a boolean extra set to true.
 */
public class AlarmUtils {

    public static final String ACTION_ALARM_MANAGER = "com.app.action.alarmmanager";

    /**
     * Fires once, delayMillis from now. A second call with the same key replaces the pending alarm
     * of that key and leaves the other keys alone.
     */
    public static void setAlarm(Context context, String key, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delayMillis, getPendingIntent(context, key));
        }
    }

    public static void cancel(Context context, String key) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, key);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * Extras do not tell PendingIntents apart, so the key's hash is the request code: each key gets
     * its own PendingIntent and cancelling one key keeps the others.
     */
    private static PendingIntent getPendingIntent(Context context, String key) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM_MANAGER);
        intent.putExtra(key, true);
        return PendingIntent.getBroadcast(context, key.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
