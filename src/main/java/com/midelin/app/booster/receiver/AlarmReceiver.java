/*
 * Handles the app's repeating alarm broadcast. It restarts MainService when the service is no
 * longer running and the alarm asks for a restart, then shows at most one cleaning reminder. The
 * junk reminder takes priority over the boost reminder. Either one is shown only while
 * ScreenReceiver reports the screen on, and the reminder time is recorded before the notification
 * appears.
 */
package com.midelin.app.booster.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the custom alarm action is handled; any other action, or an intent without extras,
        // does nothing.
        if (intent.getAction().equals("com.app.action.alarmmanager")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // CHECK SERVICE
                if (!isMyServiceRunning(MainService.class, context)) {
                    if (bundle.getBoolean("ACTION_REPEAT_SERVICE", false)) {
                        // The old instance's onDestroy is called in its own try block, so a
                        // failure there still lets the start attempt below run.
                        try {
                            if (MainService.getInstance() != null)
                                MainService.getInstance().onDestroy();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // return service
                        try {
                            // From Android O, background apps must use startForegroundService,
                            // which obliges the service to call startForeground soon after
                            // starting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, new Intent(context, MainService.class));
                            } else {
                                context.startService(new Intent(context, MainService.class));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }

                if (bundle.getBoolean("ALARM_JUNK_FILE")) {
                    if (ScreenReceiver.isScreenOn()) {
                        PreferenceUtils.getInstance().setJunkReminderTime();
                        NotificationUtils.getInstance().showNotificationJunk(context);
                    }
                } else if (bundle.getBoolean("ALARM_PHONE_BOOST")) {
                    if (ScreenReceiver.isScreenOn()) {
                        PreferenceUtils.getInstance().setBoostReminderTime();
                        NotificationUtils.getInstance().showNotificationBoost(context);
                    }
                }
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on how many running services are returned; matching is
        // by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
