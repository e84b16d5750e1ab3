/*
 * Tests what the app does in the background. Each test starts the app as the launcher would, with
 * usage access and storage granted, and runs MainService from the intent the start asked for. It
 * then sends broadcasts, fires the alarms the app scheduled and clicks buttons inside the posted
 * notifications. After each step it checks which notifications remain, which alarms are set and
 * which screen MainActivity hands on to. The helpers all act on the application that AppTestBase
 * sets up for each test, and hourOfDay changes the default time zone, which restoreZone puts back.
 */
package com.midelin.app.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.screen.BatterySaver;
import com.midelin.app.booster.screen.CpuCooler;
import com.midelin.app.booster.screen.JunkClean;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainService's notification buttons, the reminders and their buttons, the restarts. */
public class BackgroundTest extends AppTestBase {
    /**
     * Read once when the test instance is built, so it holds the zone from before any hourOfDay
     * call.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test, so a zone set by hourOfDay never reaches the next test.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The app's start, then MainService as the system runs it from the start MainActivity asked for. */
    private MainService startAppAndService() throws Exception {
        // Grants come before startApp so the start runs with access already given. The service is
        // then built from the exact intent the app started, with one create and one start command
        // (flags 0, start id 1).
        grantUsageAccess();
        grantStorage();
        startApp();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();
    }

    /** The notification as the status bar draws it, to press its buttons. */
    private static View shown(Notification notification, Context context) {
        // Inflates the notification's RemoteViews into a throwaway parent, so its buttons can be
        // found by id and clicked like the status bar's.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduledAlarm> alarms() {
        return alarmManager().getScheduledAlarms();
    }

    private void fire(ScheduledAlarm alarm) {
        // The one-second idle lets the alarm's receiver or service run before the caller checks
        // the result.
        alarmManager().fireAlarm(alarm);
        idle(1);
    }

    /** Presses a button and returns the screen the home screen then opens (null: none). */
    private String press(View button) {
        // Returns null when the click starts no activity. Otherwise the started activity must be
        // MainActivity; it is built from that intent, and the next started activity is the screen
        // it opened, or "home" when it opens none.
        button.performClick();
        idle(1);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        if (toMain == null) {
            return null;
        }
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle(1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        return screen == null ? "home" : screen.getComponent().getClassName();
    }

    private static void hourOfDay(int hour) {
        long now = System.currentTimeMillis();
        // The hour of the day in UTC, from the epoch milliseconds. At 15:xx UTC, asking for hour
        // 12 gives an offset of -3 hours, so local time reads 12:xx; minutes are left as they are.
        int utcHour = (int) (now / 3600000L % 24);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
    }

    @Test
    public void mainNotificationButtonsOpenTheirScreens() throws Exception {
        MainService service = startAppAndService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = shown(notification, app);
        // The home button opens MainActivity with no further screen; each other button leads to
        // its own screen.
        assertEquals("home", press(shown.findViewById(R.id.layout_remote_home)));
        assertEquals(JunkClean.class.getName(), press(shown.findViewById(R.id.layout_remote_clean)));
        assertEquals(PhoneBoost.class.getName(), press(shown.findViewById(R.id.layout_remote_boost)));
        assertEquals(CpuCooler.class.getName(), press(shown.findViewById(R.id.layout_remote_cooler)));
        assertEquals(BatterySaver.class.getName(), press(shown.findViewById(R.id.layout_remote_battery)));
    }

    @Test
    public void screenOnAlarmsPostJunkAndBoostRemindersWhoseButtonsWork() throws Exception {
        startAppAndService();
        // Out of the remote-config hours (8 to 22) the screen turning on schedules nothing.
        hourOfDay(23);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1);
        assertTrue(alarms().isEmpty());
        hourOfDay(12);
        // The expected trigger times below are counted from this reading, taken before the
        // broadcast is handled.
        long now = SystemClock.elapsedRealtime();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1);
        List<ScheduledAlarm> alarms = new ArrayList<>(alarms());
        assertEquals(2, alarms.size());
        // Sorting by trigger time makes index 0 the 3-minute alarm and index 1 the 5-minute one,
        // whatever order they were scheduled in.
        alarms.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
        // Boost after 3 minutes, junk after 5 (remote config), each with its own alarm.
        assertEquals(now + 3 * 60000, alarms.get(0).triggerAtTime);
        assertEquals(now + 5 * 60000, alarms.get(1).triggerAtTime);

        // The later alarm posts the junk reminder. Its clean button opens JunkClean and takes the
        // notification away.
        fire(alarms.get(1));
        Notification junk = shadowOf(notifications()).getNotification(NotificationUtils.NOTIFICATION_ID_JUNK_FILE);
        assertEquals(JunkClean.class.getName(), press(shown(junk, app).findViewById(R.id.tv_clean)));
        assertNull(shadowOf(notifications()).getNotification(NotificationUtils.NOTIFICATION_ID_JUNK_FILE));

        fire(alarms.get(0));
        Notification boost = shadowOf(notifications()).getNotification(NotificationUtils.NOTIFICATION_ID_PHONE_BOOST);
        // The close button opens no screen but still removes the boost reminder.
        assertNull(press(shown(boost, app).findViewById(R.id.iv_boost_close)));
        assertNull(shadowOf(notifications()).getNotification(NotificationUtils.NOTIFICATION_ID_PHONE_BOOST));

        // Both reminders were just shown: the next screen-on schedules none, and an alarm that
        // comes while the screen is off shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1);
        assertTrue(alarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // No alarm is scheduled any more, so the earlier junk alarm's PendingIntent is sent
        // directly to act as a late alarm.
        alarms.get(1).operation.send();
        idle(1);
        assertNull(shadowOf(notifications()).getNotification(NotificationUtils.NOTIFICATION_ID_JUNK_FILE));
    }

    private void battery(int tenthsOfDegree) {
        // Sent sticky, so anything reading the battery state later gets this temperature too.
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
        app.sendStickyBroadcast(changed);
        idle(1);
    }

    @Test
    public void batteryRemindersFollowTemperatureAndPower() throws Exception {
        startAppAndService();
        NotificationManager manager = notifications();
        // No cooling done yet: no cooler reminder however hot.
        battery(450);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER));
        // Records a cooling. Until one is recorded, even 450 posts no cooler reminder.
        PreferenceUtils.getInstance().setCpuCoolerTime();
        // 400 posts nothing and 401 does, so the reminder needs a temperature strictly above 400
        // tenths.
        battery(400);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER));
        battery(401);
        View cooler = shown(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER), app);
        // The shown text is checked exactly as the reminder formats it.
        assertEquals("50.1°C", ((TextView) cooler.findViewById(R.id.tv_temp)).getText().toString());
        assertEquals(CpuCooler.class.getName(), press(cooler.findViewById(R.id.tv_cool)));
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER));
        // Within the reminder interval it does not come back.
        battery(500);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER));

        // With the saver reminder turned off, plugging in posts nothing.
        PreferenceUtils.getInstance().setSaverRemind(false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(1);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER));
        PreferenceUtils.getInstance().setSaverRemind(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(1);
        View saver = shown(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER), app);
        assertNull(press(saver.findViewById(R.id.iv_saver_close)));
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER));
        // A second plug-in right after the saver reminder was closed posts nothing again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(1);
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER));
        // The view kept from the closed notification still works: its save button opens
        // BatterySaver.
        assertEquals(BatterySaver.class.getName(), press(saver.findViewById(R.id.tv_save)));
    }

    @Test
    public void servicesComeBackAfterTheyEnd() throws Exception {
        // MainService ended before its first start command: an alarm starts it again.
        ServiceController<MainService> main = Robolectric.buildService(MainService.class).create();
        main.destroy();
        fire(alarms().get(0));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A boot starts nothing with the app lock off. With it on, a boot starts LockService and
        // its keep-alive alarm, which starts it again and schedules the next one.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        // No service starts on boot while the app lock is off.
        assertNull(shadowOf(app).getNextStartedService());
        PreferenceUtils.getInstance().setAppLockState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one alarm both before and after firing, so each keep-alive alarm schedules the
        // next one in its place.
        assertEquals(1, alarms().size());
        fire(alarms().get(0));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, alarms().size());

        // Swiped away from recents, or destroyed: LockService comes back.
        ServiceController<LockService> lock = Robolectric.buildService(LockService.class).create();
        // Being removed from recents schedules a restart 1500 ms ahead on the elapsed-time clock.
        // Firing it starts LockService.
        lock.get().onTaskRemoved(new Intent());
        ScheduledAlarm restart = alarmManager().peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 1500, restart.triggerAtTime);
        fire(restart);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Destroying the service starts it again once the looper runs, with no alarm needed.
        lock.destroy();
        idle(1);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
