/*
 * Drives the settings screen under Robolectric, opened from the home screen's drawer, and checks
 * that each setting acts where it should. The temperature unit must change the home screen's CPU
 * reading, and a language choice must restart settings and home in that language. The reminder and
 * protection switches must govern how the app answers system broadcasts. Notification cleaning and
 * its hours must govern the notification listener, and the white list must govern the install
 * check. settings() sets the shared field home, and restore() puts back the default locale and
 * time zone, such as the zone events() sets, so they do not carry into the next test.
 */
package com.midelin.app.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.midelin.app.booster.activity.AppInstallActivity;
import com.midelin.app.booster.activity.LanguageSettingActivity;
import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.activity.SettingsActivity;
import com.midelin.app.booster.activity.WhiteListActivity;
import com.midelin.app.booster.dialog.DialogRadioSelect;
import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.service.NotificationServiceListener;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and what each setting then changes in the app. */
public class SettingsTest extends AppTestBase {
    /**
     * Read when JUnit builds the instance for each test, before the test body runs, so restore()
     * returns to the defaults that test started with.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by settings(); the unit test reads its CPU temperature after each change made on the
     * settings screen.
     */
    private MainActivity home;

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void temperatureUnitReachesTheHomeScreen() throws Exception {
        // Android's battery temperature extra is in tenths of a degree Celsius, so 345 is 34.5 °C;
        // being sticky, the intent is still there for receivers registered later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                .putExtra("scale", 100).putExtra("temperature", 345));
        SettingsActivity settings = settings();
        waitUntil(() -> !text(home, R.id.tv_cpu_temp).isEmpty());
        idle(4);
        String celsius = text(home, R.id.tv_cpu_temp);
        assertEquals("°C", text(settings, R.id.tv_temp));

        // radio_1 is Fahrenheit, as the next asserts show: the settings row turns to °F and the
        // stored unit becomes 1.
        unit(settings, R.id.radio_1);
        assertEquals("°F", text(settings, R.id.tv_temp));
        assertEquals(1, PreferenceUtils.getInstance().getTempUnit());
        idle(2);
        String fahrenheit = text(home, R.id.tv_cpu_temp);
        assertTrue(fahrenheit, fahrenheit.endsWith("°F"));
        // Checks F = C × 9/5 + 32 on the parsed numbers, e.g. 34.5 °C gives 94.1 °F; the 0.2
        // margin allows for rounding in the displayed values.
        assertEquals(degrees(celsius) * 9 / 5 + 32, degrees(fahrenheit), 0.2);

        // unit() returns the radio that was checked when the dialog opened, so this also proves
        // the dialog remembered Fahrenheit before switching back.
        assertEquals(R.id.radio_1, unit(settings, R.id.radio_0));
        assertEquals("°C", text(settings, R.id.tv_temp));
        idle(2);
        // Back on Celsius, the home text must match the first reading exactly, not a converted
        // round trip.
        assertEquals(celsius, text(home, R.id.tv_cpu_temp));
    }

    @Test
    public void languageChoiceRestartsSettingsAndHomeInIt() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.language_setting).performClick();
        ListView list = stillScrollBars(followTo(LanguageSettingActivity.class)).findViewById(R.id.lv_language);
        // 21 languages, with English at position 0 checked at first.
        assertEquals(21, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("English", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(texts(settings).contains("General\n"));

        // Each choice restarts settings, and Back then home, in its texts; Arabic is mirrored,
        // and Traditional Chinese has texts of its own, not the Simplified ones.
        String[][] choices = {{"1", "عربى", "ar", "عام", "مساحة التخزين"}, {"2", "Deutsche", "de", "Allgemein", "Speicher"},
                {"20", "繁體中文", "zh", "一般", "儲存空間"}};
        // Each row holds the list position, the name the settings row shows, the locale's language
        // code, the settings heading and the home screen's storage text in that language.
        for (String[] choice : choices) {
            int index = Integer.parseInt(choice[0]);
            // The click starts SettingsActivity again; Robolectric only records the start, so the
            // test builds the activity from the captured intent.
            list.performItemClick(null, index, index);
            Intent again = shadowOf(app).getNextStartedActivity();
            assertEquals(1, again.getIntExtra("EXTRA_TYPE", 0));
            settings = stillScrollBars(Robolectric.buildActivity(SettingsActivity.class, again).setup().get());
            assertEquals(choice[1], text(settings, R.id.tv_language));
            assertEquals(choice[2], settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // Only position 1, Arabic, must lay out right to left.
            assertEquals(index == 1 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    settings.getWindow().getDecorView().getLayoutDirection());
            assertTrue(texts(settings).contains(choice[3] + "\n"));
            // Reopens the list to check that it marks the chosen position; the next pass clicks
            // from this new list.
            settings.findViewById(R.id.language_setting).performClick();
            list = stillScrollBars(followTo(LanguageSettingActivity.class)).findViewById(R.id.lv_language);
            assertEquals(index, list.getCheckedItemPosition());

            // Back from the restarted settings must start MainActivity in the new language and
            // finish settings.
            settings.onBackPressed();
            MainActivity main = stillScrollBars(followTo(MainActivity.class));
            assertEquals(choice[2], main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertTrue(texts(main).contains(choice[4] + "\n"));
            assertTrue(settings.isFinishing());
        }
    }

    @Test
    public void unitDialogRecreatedBySystemCloses() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.temp_unit_setting).performClick();
        idle(1);
        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // fragment manager restores saved fragments; the assert requires that the unit dialog did
        // not come back, and the next pick opens a fresh one that still works.
        controller.recreate();
        idle(1);
        SettingsActivity settings = controller.get();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(DialogRadioSelect.class.getName()));
        unit(settings, R.id.radio_1);
        assertEquals("°F", text(settings, R.id.tv_temp));
    }

    @Test
    public void switchesReachTheFeatures() throws Exception {
        grantUsageAccess();
        grantStorage();
        grantOverlay();
        SettingsActivity settings = settings();
        // Robolectric does not run started services itself, so the test builds the service the app
        // asked to start and runs onCreate and onStartCommand (flags 0, startId 1).
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PreferenceUtils.getInstance().setCpuCoolerTime();
        int[] switches = {R.id.sc_junk_reminder, R.id.sc_boost_reminder, R.id.sc_cpu_reminder, R.id.sc_battery_reminder,
                R.id.sc_install_reminder, R.id.sc_uninstall_reminder, R.id.sc_real_time_protection, R.id.sc_update_database};
        // One click turns each switch off, which the reopened screen confirms, so every one starts
        // on.
        for (int id : switches) {
            settings.findViewById(id).performClick();
        }
        // Saved: the screen opened again shows them off.
        SettingsActivity reopened = stillScrollBars(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        for (int id : switches) {
            assertFalse(((CompoundButton) reopened.findViewById(id)).isChecked());
        }
        // With every switch off, events(false) expects nothing to happen; after every switch is
        // turned back on, events(true) expects all of it.
        events(false);
        for (int id : switches) {
            reopened.findViewById(id).performClick();
        }
        events(true);
    }

    /** What a screen turning on, battery and power changes, an install and an uninstall lead to. */
    private void events(boolean on) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // (int)(ms / 3600000 % 24) is the UTC hour, so the offset sets the local hour to 12. For
        // example, at 15:xx UTC the offset is −3 h. Whole hours keep the minutes, and the offset
        // ranges from −11 h to +12 h.
        TimeZone.setDefault(new SimpleTimeZone((12 - (int) (System.currentTimeMillis() / 3600000L % 24)) * 3600000, "noon"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // 45.0 °C on the on pass and 45.1 °C on the off pass; the battery saver notification is
        // expected only on the on pass.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", on ? 450 : 451));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The downloaded installer goes; the installed app's own file stays.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // Makes the package manager report this file as the Game archive.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), installApp("com.test.game", "Game", false));
        File installed = File.createTempFile("game", ".apk");
        // Points the installed package's sourceDir at a temp file, which must survive both passes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.test.game").applicationInfo.sourceDir = installed.getPath();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.game")));
        idle(1);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName("com.test.browser").setFirstTimeStamp(now - 5000).setLastTimeStamp(now)
                        .setLastTimeUsed(now - 1000).build());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.old")));
        idle(1);

        // Two alarms on the on pass, none on the off pass.
        assertEquals(on ? 2 : 0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(on, shadowOf(notifications).getNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER) != null);
        assertEquals(on, shadowOf(notifications).getNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER) != null);
        // delete() returns false when the file is already gone, so on the on pass the app must
        // have removed it.
        assertEquals(on, !apk.delete());
        assertTrue(installed.delete());
        String started = "";
        // Drains each recorded activity start, building a space-separated list of short class
        // names.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
             intent = shadowOf(app).getNextStartedActivity()) {
            started += intent.getComponent().getShortClassName() + " ";
        }
        // Newest first.
        assertEquals(on ? ".activity.AppUninstallActivity .activity.AppInstallActivity " : "", started);
    }

    @Test
    public void notificationCleanFollowsItsSwitchAndQuietHours() throws Exception {
        grantNotificationAccess();
        // Only com.test.chat is listed, the package post() posts as.
        PreferenceUtils.getInstance().setAppNotificationList(new LinkedList<>(java.util.Collections.singletonList("com.test.chat")));
        SettingsActivity settings = settings();
        // Built directly, not bound by the system; the test calls it itself.
        NotificationServiceListener listener = Robolectric.buildService(NotificationServiceListener.class).create().get();
        assertFalse(settings.findViewById(R.id.notification_start).isShown());
        settings.findViewById(R.id.sc_notification_clean).performClick();
        assertTrue(settings.findViewById(R.id.notification_stop).isShown());
        // With cleaning just turned on, a chat notification must be taken in.
        assertTrue(post(listener, 1));

        // Hours that leave the present one out, then ones that take it in.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        time(settings, R.id.notification_start, (hour + 2) % 24);
        time(settings, R.id.notification_stop, (hour + 3) % 24);
        // The stop row shows the hour zero-padded, e.g. 02:00.
        assertEquals(String.format("%02d:00", (hour + 3) % 24), text(settings, R.id.tv_stop));
        assertFalse(post(listener, 2));
        time(settings, R.id.notification_start, hour);
        assertTrue(post(listener, 3));

        // Turning the switch off must hide the time rows and stop the listener taking
        // notifications in.
        settings.findViewById(R.id.sc_notification_clean).performClick();
        assertFalse(settings.findViewById(R.id.notification_start).isShown());
        assertFalse(post(listener, 4));
    }

    @Test
    public void whiteListedAppsAreTrustedByTheInstallCheck() throws Exception {
        grantOverlay();
        // Both apps ask for CAMERA; only the game will be white-listed, so only that differs
        // between the two checks.
        installApp("com.test.game", "Game", false, android.Manifest.permission.CAMERA);
        installApp("com.test.chat", "Chat", false, android.Manifest.permission.CAMERA);
        settings().findViewById(R.id.anti_virus_setting).performClick();
        WhiteListActivity whiteList = stillScrollBars(followTo(WhiteListActivity.class));
        RecyclerView apps = whiteList.findViewById(R.id.recycler_view);
        waitUntil(() -> apps.getChildCount() >= 2);
        View game = null;
        // Picks the row whose first text is Game; if none matches, game stays null and the lookup
        // below throws.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (texts(apps.getChildAt(i)).startsWith("Game\n")) {
                game = apps.getChildAt(i);
            }
        }
        CheckBox box = game.findViewById(R.id.cb_select);
        // Clicking the row and clicking the box each toggle the selection; three toggles leave it
        // checked, and the stored white list then holds only the game.
        game.performClick();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
        game.performClick();
        assertEquals("[com.test.game]", PreferenceUtils.getInstance().getVirusWhiteList().toString());

        // The white-listed game gets a clean report despite CAMERA, while the chat app's CAMERA
        // counts as one risky group.
        assertEquals("No risky permissions were found. This app is safe.", installCheck("com.test.game"));
        assertEquals("Risky permission groups found: 1", installCheck("com.test.chat"));
    }

    private String installCheck(String packageName) {
        // The package to check goes in EXTRA_TYPE.
        AppInstallActivity check = Robolectric.buildActivity(AppInstallActivity.class,
                new Intent(app, AppInstallActivity.class).putExtra("EXTRA_TYPE", packageName)).setup().get();
        stillScrollBars(check);
        idle(1);
        return text(check, R.id.tv_content);
    }

    /** The home screen's drawer: its settings item. */
    private SettingsActivity settings() throws Exception {
        // The started activity is taken as MainActivity and kept in home for tests that read it
        // later.
        home = stillScrollBars((MainActivity) startApp());
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_settings, 0);
        return stillScrollBars(followTo(SettingsActivity.class));
    }

    /** Picks a unit in the dialog; returns the one it showed chosen. */
    private static int unit(SettingsActivity settings, int radio) {
        // The dialog fragment is added by an asynchronous fragment transaction, so it is looked up
        // only after idle(1).
        settings.findViewById(R.id.temp_unit_setting).performClick();
        idle(1);
        View dialog = ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(DialogRadioSelect.class.getName())).getDialog().getWindow().getDecorView();
        // Read before the click, so it shows the unit the dialog opened with.
        int shown = ((android.widget.RadioGroup) dialog.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
        dialog.findViewById(radio).performClick();
        idle(1);
        return shown;
    }

    private static void time(SettingsActivity settings, int row, int hour) {
        settings.findViewById(row).performClick();
        // The row's click shows a time picker; the latest dialog is taken to be that picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the hour with minute 0; the positive button then applies it as a user would.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A chat app posts a notification; true when the listener took it in. */
    private boolean post(NotificationServiceListener listener, int id) {
        // The result is true only when the listener's list grew.
        int before = listener.getNotificationInfoList().size();
        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Message " + id).build();
        // The id serves as both notification id and post time, keeping each post distinct.
        listener.onNotificationPosted(new StatusBarNotification("com.test.chat", "com.test.chat", id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, id));
        return listener.getNotificationInfoList().size() > before;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float degrees(String text) {
        // Drops the last two characters, the unit sign, e.g. "34.5°C" gives 34.5.
        return Float.parseFloat(text.substring(0, text.length() - 2));
    }
}
