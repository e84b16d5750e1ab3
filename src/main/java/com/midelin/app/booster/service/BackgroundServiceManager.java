package com.midelin.app.booster.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.midelin.app.booster.receiver.LockRestartReceiver;

/**
 * Starts, stops and checks background services, and keeps a one-shot alarm that asks
 * LockRestartReceiver to bring LockService back if the system killed it. The receiver schedules
 * the next alarm each time, so the check repeats while the app lock is on.
 */
public class BackgroundServiceManager {

    private static final int ALARM_REQUEST_CODE = 1496;
    // Delay between two keep-alive checks of LockService.
    private static final long ALARM_INTERVAL = 60 * 1000L;

    private static volatile BackgroundServiceManager instance;

    public static BackgroundServiceManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundServiceManager.class) {
                if (instance == null) {
                    instance = new BackgroundServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * From Android O a start from the background must be a foreground start; the service then
     * calls startForeground in onCreate. A refused start is only logged.
     */
    public void startService(Context context, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopService(Context context, Class<? extends Service> serviceClass) {
        try {
            context.stopService(new Intent(context, serviceClass));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getRunningServices lists only this app's own services on newer platforms, which is all that
     * is asked here.
     */
    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules the next keep-alive check, replacing any pending one.
     */
    public void startAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ALARM_INTERVAL, getAlarmIntent(context));
        }
    }

    public void stopAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getAlarmIntent(context);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * Explicit broadcast to LockRestartReceiver, which starts LockService if it is not running and
     * schedules the next alarm.
     */
    private PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, LockRestartReceiver.class);
        intent.putExtra("EXTRA_TYPE", "LOCK_SERVICE_START_FROM_AM");
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
