/*
 * Restarts LockService on request while app lock is enabled, choosing what to do from the
 * EXTRA_TYPE string; any other value does nothing.
 */
package com.midelin.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.PreferenceUtils;

/**
 * Broadcast của App khóa ứng dụng.
 * Nhận yêu cầu để khởi động lại LockService.
 */
public class LockRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is started while the app lock preference is off, whatever the intent carries.
        boolean shouldHandle = PreferenceUtils.getInstance().getAppLockState();
        if (intent != null && shouldHandle) {
            String extra = intent.getStringExtra("EXTRA_TYPE");
            if (extra.contentEquals("LOCK_SERVICE")) {
                BackgroundServiceManager.getInstance().startService(context, LockService.class);
            } else if (extra.contentEquals("LOCK_SERVICE_START_FROM_AM")) {
                // The alarm-triggered path starts the service only if it is not already running,
                // and calls startAlarmManager every time, running or not.
                if (!BackgroundServiceManager.getInstance().isServiceRunning(context, LockService.class))
                    BackgroundServiceManager.getInstance().startService(context, LockService.class);

                BackgroundServiceManager.getInstance().startAlarmManager(context);
            }
        }
    }
}
