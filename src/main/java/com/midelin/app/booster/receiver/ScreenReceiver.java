/*
 * Tracks whether the screen is on. On each screen-on it schedules the junk and boost reminder
 * alarms, each only when that reminder is enabled, its preference check allows it and the current
 * hour falls in its remote-configured window. The static screenOn flag is shared with
 * AlarmReceiver, which shows reminders only while the flag is true. The flag stays false until
 * this receiver, registered at runtime, sees a screen-on.
 */
package com.midelin.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.utils.AlarmUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.Calendar;

public class ScreenReceiver extends BroadcastReceiver {

    private static boolean screenOn;

    public static boolean isScreenOn() {
        return screenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
            if (PreferenceUtils.getInstance().getJunkRemind() && PreferenceUtils.getInstance().canJunkReminder() && junkTimeIsOk()) {
                // The key is cancelled before setAlarm is called with it again, using the
                // screen-on delay in minutes from RemoteConfig.
                AlarmUtils.cancel(context, "ALARM_JUNK_FILE");
                AlarmUtils.setAlarm(context, "ALARM_JUNK_FILE", RemoteConfig.getMinutes("junk_reminder_screen_demand"));
            }

            if (PreferenceUtils.getInstance().getBoostRemind() && PreferenceUtils.getInstance().canBoostReminder() && BoostTimeIsOk()) {
                AlarmUtils.cancel(context, "ALARM_PHONE_BOOST");
                AlarmUtils.setAlarm(context, "ALARM_PHONE_BOOST", RemoteConfig.getMinutes("boost_reminder_screen_demand"));
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen-off only clears the flag; alarms already set are left in place.
            screenOn = false;
        }
    }

    /**
     * Dang ky
     *
     * @param context
     */
    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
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

    /**
     * Kiem tra thoi gian co phu hop hay khong
     *
     * @return
     */
    private boolean junkTimeIsOk() {
        Calendar cal = Calendar.getInstance();
        long hour = cal.get(Calendar.HOUR_OF_DAY);
        // Both ends are inclusive on whole hours: with begin 9 and end 21, 9:00 through 21:59 pass
        // and 22:05 does not.
        if (hour >= RemoteConfig.getLong("junk_reminder_time_zone_begin") && hour <= RemoteConfig.getLong("junk_reminder_time_zone_end")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kiem tra thoi gian co phu hop hay khong
     *
     * @return
     */
    private boolean BoostTimeIsOk() {
        Calendar cal = Calendar.getInstance();
        long hour = cal.get(Calendar.HOUR_OF_DAY);
        // Uses the same inclusive hour window as junkTimeIsOk, read from the boost keys.
        if (hour >= RemoteConfig.getLong("boost_reminder_time_zone_begin") && hour <= RemoteConfig.getLong("boost_reminder_time_zone_end")) {
            return true;
        } else {
            return false;
        }
    }
}
