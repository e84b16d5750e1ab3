/*
 * Checks the home screen as the app starts it: SplashActivity is set up, MainActivity is built
 * from the intent it started, and the test polls until background tasks fill the RAM and disk
 * texts. Device state comes from shadows and the test machine: registered StatFs numbers for
 * storage, sticky battery broadcasts for level, status and temperature, and /proc/meminfo for
 * total RAM. Result objects pushed through ObserverUtils stand in for finished feature screens,
 * and the home figures are read back after each one. The first-run guide's page is kept in
 * preferences under one key; tests walk it, read it back after each tap, or set it to 10 so no
 * overlay appears.
 */
package com.midelin.app.booster;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.activity.PermissionGuideActivity;
import com.midelin.app.booster.activity.SettingsActivity;
import com.midelin.app.booster.activity.SplashActivity;
import com.midelin.app.booster.dialog.DialogRequestPermission;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.observer.ObserverActionResult;
import com.midelin.app.booster.screen.AntiVirus;
import com.midelin.app.booster.screen.JunkClean;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.ProgressBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's figures, first-run guide, drawer and feature tiles. */
public class HomeTest extends AppTestBase {
    /**
     * Preference key for the guide's current page; page 10 is past the last page, so tests that
     * set it get a home screen without the overlay.
     */
    private static final String GUIDE = "GUIDE_MAIN";

    @Test
    public void homeShowsTheDevicesFigures() throws Exception {
        // One million blocks with 250,000 free and available leaves 750,000 used, three quarters
        // of the disk, shown as 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 250_000, 250_000);
        battery(80, 345, BatteryManager.BATTERY_STATUS_CHARGING);
        MainActivity home = home().get();

        // Disk size in bytes from the block count and the shadow's fixed block size.
        long disk = 1_000_000L * ShadowStatFs.BLOCK_SIZE;
        assertEquals(FileUtils.formatSize(disk * 3 / 4) + "/" + FileUtils.formatSize(disk), text(home, R.id.tv_mem));
        assertEquals("75%", text(home, R.id.tv_progress_mem));
        // RAM: MemTotal (kB) of /proc/meminfo; the circle and the boost bar agree with the text.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        String[] ram = text(home, R.id.tv_ram).split("/");
        assertEquals(FileUtils.formatSize(Long.parseLong(memTotal) * 1024), ram[1]);
        float percent = number(home, R.id.tv_progress_ram);
        // Used over total from the two formatted halves, as a percentage; the 1.5 margin absorbs
        // rounding in the formatted sizes.
        assertEquals(size(ram[0]) / size(ram[1]) * 100, percent, 1.5);
        assertEquals(percent, bar(home, R.id.progress_boost), 0.5);
        // 34.5 °C from the battery reads 34.5 / 80 * 100 on the 80-degree scale.
        assertEquals("43.1°C", text(home, R.id.tv_cpu_temp));
        assertEquals("80%", text(home, R.id.tv_battery_level));
        // At 80% and charging, the tile shows the high-charging icon.
        assertEquals(R.drawable.ic_battery_high_charging, icon(home));
        // Never cleaned: the junk bar starts red.
        assertTrue(bar(home, R.id.progress_junk) >= 70);

        // Later changes reach the receiver; without a temperature the reading is 28-40 °C.
        battery(20, -1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(3);
        assertEquals("20%", text(home, R.id.tv_battery_level));
        // At 20% and discharging, the tile shows the low icon.
        assertEquals(R.drawable.ic_battery_low, icon(home));
        float cpu = number(home, R.id.tv_cpu_temp);
        assertTrue(cpu + "", cpu >= 35 && cpu <= 50);
        // A reading that comes before the bar has moved to the last one: the bar ends at it.
        battery(80, -1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, -1, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(3);
        assertEquals("50%", text(home, R.id.tv_battery_level));
    }

    @Test
    public void batteryReceiverGoesWithTheScreen() throws Exception {
        // Left within the receiver's 3 s delay: it is never registered.
        home().pause().stop().destroy();
        idle(3);
        // No BatteryReceiver instance remains registered.
        assertEquals(0, batteryReceivers());
        // Left after it: it is unregistered.
        ActivityController<MainActivity> controller = home();
        idle(3);
        // After the delay exactly one receiver is registered, so repeated starts don't stack
        // receivers.
        assertEquals(1, batteryReceivers());
        controller.pause().stop().destroy();
        // Destroying the activity unregisters the receiver at once, with no idle needed.
        assertEquals(0, batteryReceivers());
    }

    @Test
    public void resultsMoveTheFigures() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 250_000, 250_000);
        // 400 tenths of a degree is 40 °C, which reads 50 on the 80-degree scale.
        battery(80, 400, BatteryManager.BATTERY_STATUS_CHARGING);
        MainActivity home = home().get();
        float ram = number(home, R.id.tv_progress_ram);
        // Total RAM in bytes, parsed back from the formatted right half of the RAM text.
        float total = size(text(home, R.id.tv_ram).split("/")[1]);

        // Two boosts, the second before the RAM figures have moved: they end at both together.
        ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(
                new ResultInfo(10008).putExtraLong((long) (total / 20))));
        // Each of the two results carries a twentieth of total RAM in bytes, so together they
        // lower the RAM percentage by 10 points, the drop asserted below.
        ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(
                new ResultInfo(10008).putExtraLong((long) (total / 20))));
        // A 10-point cooling from the reading of 50 leaves 40, shown as "40.0°C".
        ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(new ResultInfo(10005).putExtraFloat(10f)));
        // 60L << 20 is 60 × 2^20 = 62,914,560 bytes.
        ObserverUtils.getInstance().notifyObservers(new ObserverActionResult(new ResultInfo(10006).putExtraLong(60L << 20)));
        idle(3);
        assertEquals(ram - 10, number(home, R.id.tv_progress_ram), 1.5);
        assertEquals("40.0°C", text(home, R.id.tv_cpu_temp));
        assertTrue(bar(home, R.id.progress_junk) < 30);
        // The cooled reading stays when the battery reports again.
        battery(80, 400, BatteryManager.BATTERY_STATUS_CHARGING);
        idle(5);
        assertEquals("40.0°C", text(home, R.id.tv_cpu_temp));
    }

    @Test
    public void guideSavesItsPageAndResumes() throws Exception {
        // Both permissions are granted so that the guide's Junk Clean highlight opens the screen
        // directly.
        grantUsageAccess();
        grantStorage();
        MainActivity home = home().get();
        assertTrue(texts(home).contains("Tap Junk Clean to remove cache"));
        View junk = home.findViewById(R.id.junk_clean);
        // The robot (END) stands after the card in a left-to-right layout.
        assertTrue(((ViewGroup) guide(home)).getChildAt(0).getLeft() >= at(junk)[0] + junk.getWidth());
        // Page 0 moves on only from its highlight, which opens Junk Clean.
        tap(home, 1, 1);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(0, PreferenceUtils.getInstance().getGuideCurrent(GUIDE));
        // The centre of the Junk Clean card, in the content view's coordinates that the overlay
        // receives.
        tap(home, at(junk)[0] + junk.getWidth() / 2f, at(junk)[1] + junk.getHeight() / 2f);
        assertEquals(JunkClean.class.getName(), started());
        assertEquals(1, PreferenceUtils.getInstance().getGuideCurrent(GUIDE));
        assertTrue(texts(home).contains("how much junk has built up"));
        // Page 1 moves on from a tap anywhere.
        tap(home, 1, 1);
        assertEquals(2, PreferenceUtils.getInstance().getGuideCurrent(GUIDE));

        // The next start resumes at the saved page.
        assertTrue(texts(home().get()).contains("Tap Phone Boost to stop"));
        // The last page: its circle at the drawer icon opens the drawer and ends the guide.
        PreferenceUtils.getInstance().setGuideCurrent(GUIDE, 9);
        home = home().get();
        assertTrue(texts(home).contains("Open the menu for settings"));
        boolean[] opening = {false};
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // The OR keeps the flag set once settling is seen, since the drawer passes through
                // other states afterwards.
                opening[0] |= state == DrawerLayout.STATE_SETTLING;
            }
        });
        tap(home, 5, 5);
        assertTrue(opening[0]);
        // Page 10 ends the guide: the overlay is gone now and does not return on the next start.
        assertEquals(10, PreferenceUtils.getInstance().getGuideCurrent(GUIDE));
        assertNull(guide(home));
        assertNull(guide(home().get()));
    }

    @Test
    public void tileAsksItsPermissionFirst() throws Exception {
        // Skips the guide so that its overlay does not catch the tile clicks.
        PreferenceUtils.getInstance().setGuideCurrent(GUIDE, 10);
        // A fresh phone: usage access is left to its permission, which is not given.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        // The dialog explains, the system screen opens with the guide over it, and coming back
        // opens the screen only once access is given.
        for (boolean granted : new boolean[]{false, true}) {
            // The first pass declines access and the second grants it; the same tile is clicked
            // again because no screen opened the first time.
            home.findViewById(R.id.phone_boost).performClick();
            idle(1);
            assertTrue(texts(permissionDialog(home).getWindow().getDecorView()).contains("Usage access"));
            permissionDialog(home).findViewById(R.id.tv_grant_now).performClick();
            idle(1);
            // getNextStartedActivity returns intents in start order: the guide activity first,
            // then the system usage-access settings screen.
            assertEquals(PermissionGuideActivity.class.getName(), started());
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
            if (granted) {
                grantUsageAccess();
            }
            // Pausing and resuming stands in for coming back from the settings screen, and Phone
            // Boost starts only on the pass where access was granted.
            controller.pause().resume();
            assertEquals(granted ? PhoneBoost.class.getName() : null, started());
        }

        // Storage is asked at run time; the answer opens the screen.
        home.findViewById(R.id.anti_virus).performClick();
        idle(1);
        permissionDialog(home).findViewById(R.id.tv_grant_now).performClick();
        idle(1);
        // The permissions are granted before the result is delivered, so a check made by the
        // activity at that point sees them.
        grantStorage();
        // The result is delivered by hand with the request code and permissions the activity last
        // asked for, plus two granted entries.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                shadowOf(home).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(AntiVirus.class.getName(), started());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        grantUsageAccess();
        grantStorage();
        grantNotificationAccess();
        PreferenceUtils.getInstance().setGuideCurrent(GUIDE, 10);
        MainActivity home = home().get();
        int[] tiles = {R.id.junk_clean, R.id.phone_boost, R.id.cpu_cooler, R.id.battery_saver,
                R.id.anti_virus, R.id.app_lock, R.id.notification_clean, R.id.app_manager};
        // App Lock and Notification Clean start with their first-use guides.
        String[] screens = {"screen.JunkClean", "screen.PhoneBoost", "screen.CpuCooler", "screen.BatterySaver",
                "screen.AntiVirus", "activity.AppLockGuideActivity", "activity.NotificationGuideActivity", "screen.AppManager"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            idle(1);
            // started() takes each intent off the queue, so every pass sees only the screen its
            // own tile opened.
            assertEquals("com.midelin.app.booster." + screens[i], started());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerItems() throws Exception {
        PreferenceUtils.getInstance().setGuideCurrent(GUIDE, 10);
        MainActivity home = home().get();
        // The drawer header shows the app's version name.
        assertEquals("0.1.8.9", ((TextView) ((NavigationView) navigation(home)).getHeaderView(0)
                .findViewById(R.id.tv_app_version)).getText().toString());

        menu(home, "Share");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, whose text carries the store link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.midelin.app.booster"));
        menu(home, "Feedback");
        assertEquals("mailto", shadowOf(app).getNextStartedActivity().getData().getScheme());
        menu(home, "Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        menu(home, "Settings");
        assertEquals(SettingsActivity.class.getName(), started());

        // Remote version_code 30 is this version: up to date. A higher one goes to the store.
        menu(home, "Check for Update");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("newest version 0.1.8.9"));
        // When the app is up to date, only the dialog appears and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Writes a version_code of 31 straight into the instance's private values map through
        // reflection, so the next check sees a newer version.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("version_code", "31");
        menu(home, "Check for Update");
        assertEquals("market://details?id=com.midelin.app.booster", shadowOf(app).getNextStartedActivity().getDataString());
        // The start offers it too.
        home().get();
        // The newer remote version also makes the start show an update dialog, whose positive
        // button goes to the store.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("A new version is available"));
        prompt.findViewById(android.R.id.button1).performClick();
        idle(1);
        assertEquals("market://details?id=com.midelin.app.booster", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** The app's start, kept as a controller so the home screen can be paused and resumed. */
    private ActivityController<MainActivity> home() throws Exception {
        // The splash is set up first; the idle lets it start the home screen, whose intent is then
        // used to build MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MainActivity home = controller.get();
        // The figures come from background tasks on real threads.
        for (int i = 0; i < 500 && (text(home, R.id.tv_ram).isEmpty() || text(home, R.id.tv_mem).isEmpty()); i++) {
            Thread.sleep(10);
            idle(0);
        }
        idle(2);
        return controller;
    }

    private long batteryReceivers() {
        // Counts only receivers of the home screen's own battery receiver type, so other
        // registered receivers don't affect the assertions.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof MainActivity.BatteryReceiver).count();
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Takes the next started intent off the queue and gives its class name, or null when
        // nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void battery(int level, int temperature, int status) {
        // The scale is 100, so the level reads directly as a percentage.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status);
        // A sticky broadcast stays available to receivers registered later; a temperature of zero
        // or less leaves the extra out entirely.
        app.sendStickyBroadcast(temperature > 0 ? intent.putExtra("temperature", temperature) : intent);
    }

    private static Dialog permissionDialog(MainActivity home) {
        // The permission dialog is a DialogFragment tagged with its class name.
        return ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(DialogRequestPermission.class.getName())).getDialog();
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** "43.1°C" or "75%" as a number. */
    private static float number(MainActivity home, int id) {
        // Everything but digits and dots is stripped, so units and signs vanish: "75%" becomes 75.
        return Float.parseFloat(text(home, id).replaceAll("[^0-9.]", ""));
    }

    private static float bar(MainActivity home, int id) {
        return ((ProgressBarView) home.findViewById(id)).getProgressNum();
    }

    private static int icon(MainActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.iv_battery_saver)).getDrawable()).getCreatedFromResId();
    }

    /** "6.4 GB" back to bytes. */
    private static float size(String text) {
        String[] parts = text.trim().split(" ");
        // The unit's position in the list is the power of 1024: "1.5 MB" gives 1.5 × 1024² =
        // 1,572,864; a unit not in the list gives index -1 and divides by 1024.
        return Float.parseFloat(parts[0]) * (float) Math.pow(1024, Arrays.asList("B", "KB", "MB", "GB", "TB").indexOf(parts[1]));
    }

    private static View navigation(MainActivity home) {
        return home.findViewById(R.id.navigation_view);
    }

    private static View guide(MainActivity home) {
        ViewGroup content = home.findViewById(android.R.id.content);
        // The overlay is taken to be the content view's last child; any other last child yields
        // null, meaning no guide is shown.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last.getClass().getSimpleName().equals("GuideLayout") ? last : null;
    }

    /** Where a view lies in the content view, which the guide overlay covers. */
    private static int[] at(View view) {
        int[] location = new int[2];
        int[] content = new int[2];
        view.getLocationInWindow(location);
        view.getRootView().findViewById(android.R.id.content).getLocationInWindow(content);
        // Subtracting the content view's window position gives coordinates in the content view's
        // frame, the frame the overlay covers.
        return new int[]{location[0] - content[0], location[1] - content[1]};
    }

    /** A finger's tap on the guide overlay. */
    private static void tap(MainActivity home, float x, float y) {
        View guide = guide(home);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the overlay sees a single tap rather than
        // a drag.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** Opens the drawer and taps the item with this title. */
    private static void menu(MainActivity home, String title) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(navigation(home));
        idle(1);
        ArrayList<View> found = new ArrayList<>();
        // Finds the views showing this title; the click goes to the parent of the first match, the
        // clickable menu item row.
        navigation(home).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle(1);
    }
}
