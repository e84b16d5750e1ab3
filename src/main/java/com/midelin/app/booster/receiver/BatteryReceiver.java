/*
 * Shows battery saver and cooler reminders from battery broadcasts, subject to preference checks.
 * Plugging in a charger or a low battery can trigger the saver reminder. Each battery status
 * change checks the temperature and can trigger the cooler reminder when it exceeds a remote
 * threshold. register must be called, because the battery status broadcast is only delivered to
 * receivers registered at runtime.
 */
package com.midelin.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_BATTERY_LOW)) {
            if (PreferenceUtils.getInstance().getSaverRemind() && PreferenceUtils.getInstance().canSaverReminder()) {
                PreferenceUtils.getInstance().setSaverReminderTime();
                NotificationUtils.getInstance().showNotificationSaver(context);
            }
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            if (PreferenceUtils.getInstance().getCoolerRemind() && PreferenceUtils.getInstance().canCoolerReminder()) {
                int temperature = intent.getIntExtra("temperature", -1);
                if (temperature > 0) {
                    // The extra is in tenths of a degree Celsius: 385 gives 38.5 * 100 = 3850,
                    // ceil keeps 3850, and dividing by 100 yields 38.5, so the value is rounded up
                    // to two decimals.
                    float temp = (float) (Math.ceil(temperature / 10.0f * 100.0f) / 100.0d);
                    if (temp > RemoteConfig.getLong("cooler_reminder_temp")) {
                        PreferenceUtils.getInstance().setCoolerReminderTime();
                        // The notification gets the temperature divided by 80, for example 38.5 /
                        // 80 ≈ 0.48.
                        NotificationUtils.getInstance().showNotificationCooler(context, temp / 80.f);
                    }
                }
            }
        }
    }

    /**
     * Dang ky
     *
     * @param context
     */
    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Huy dang ky
     *
     * @param context
     */
    public final void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }

    }
}
