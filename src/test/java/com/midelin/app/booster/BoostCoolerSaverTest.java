/*
 * Drives the three usage-based cleanup screens end to end. Each test seeds fake usage records and
 * launch events for installed apps through the shadow UsageStatsManager, opens the home screen and
 * taps a tile. It then waits for the scan list, checks the list's order and the empty-selection
 * toast, selects rows and follows the started ResultActivity back home. Figures shown on the
 * result and on the home bars are checked against the extra carried by the result's ResultInfo.
 * The last test runs TaskUsageStatsList directly to pin down which packages each usage type keeps,
 * including how the boost, cooler and saver records written to preferences narrow later scans.
 */
package com.midelin.app.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.activity.ResultActivity;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.screen.BatterySaver;
import com.midelin.app.booster.screen.CpuCooler;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.task.TaskUsageStatsList;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.ProgressBarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.midelin.app.booster.task.TaskUsageStatsList.UsageType.USAGE_BATTERY_SAVER;
import static com.midelin.app.booster.task.TaskUsageStatsList.UsageType.USAGE_CPU_COOLER;
import static com.midelin.app.booster.task.TaskUsageStatsList.UsageType.USAGE_PHONE_BOOST;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone Boost, CPU Cooler and Battery Saver from their home tiles, with usage stats seeded for
 * apps installed here, and the usage-list rules they rest on.
 */
@Config(qualifiers = "h900dp")
public class BoostCoolerSaverTest extends AppTestBase {
    /**
     * Milliseconds in a minute, the unit for every usage offset below; 20 * 60 * MINUTE is 20
     * hours before now.
     */
    private static final long MINUTE = 60_000L;

    @Before
    public void windowsShown() {
        showWindows();
    }

    @Test
    public void phoneBoostKillsTheCheckedAppsAndTheRamFigureFollows() throws Exception {
        seed("com.example.chat", "Chat", 90, 5);
        seed("com.example.maps", "Maps", 50, 2);
        seed("com.example.game", "Game", 20, 1);
        MainActivity main = home();
        ProgressBarView ram = main.findViewById(R.id.progress_boost);
        // The RAM bar is filled from a background reading, so the test waits for a non-zero value
        // before recording the starting figure that the last assertion subtracts from.
        waitUntil(() -> ram.getProgressNum() > 0, 100);
        float ramBefore = ram.getProgressNum();

        main.findViewById(R.id.phone_boost).performClick();
        PhoneBoost boost = followTo(PhoneBoost.class);
        RecyclerView list = listOf(boost, R.id.rocket_scan_view);
        assertEquals(Arrays.asList("Chat", "Maps", "Game"), names(list));
        // The count label shows how many apps the scan listed, here all three seeded ones.
        assertEquals("3", text(boost, R.id.tv_app_num));
        emptySelectionDoesNothing(boost);

        // All again, then Game's row off: two apps are boosted.
        boost.findViewById(R.id.cb_select_all).performClick();
        idle(1);
        // Child index 2 is Game because the children follow the list order asserted above, so
        // tapping it unchecks Game and leaves Chat and Maps checked.
        list.getChildAt(2).performClick();
        boost.findViewById(R.id.tv_btn).performClick();
        ResultActivity result = resultOf(boost);
        // The amount freed is read from the ResultInfo the screen passed to the result, not from
        // the text, so both the label and the home bar can be checked against it.
        long freed = info(result).getExtraLong();
        long total = SystemUtils.getTotalRAM();
        // The freed amount must lie between 1% and 2% of total RAM; with 4 GiB total that is about
        // 41 to 82 MiB.
        assertTrue(freed >= total / 100 && freed <= total * 2 / 100);
        assertEquals(FileUtils.formatSize(freed), text(result, R.id.tv_1));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager keeps only the last package passed to
        // killBackgroundProcesses; Maps follows Chat in the list, so Maps being last shows Game,
        // listed after it, was not killed.
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        // Boosting records each killed package, so Chat cannot be offered for boosting again right
        // away, while the unchecked Game still can.
        assertFalse(PreferenceUtils.getInstance().canPackageBoost("com.example.chat"));
        assertTrue(PreferenceUtils.getInstance().canPackageBoost("com.example.game"));

        backHome(result);
        // Back home the RAM bar drops by the freed share in percentage points: 60 MiB freed of 4
        // GiB total lowers it by about 1.46.
        assertEquals(ramBefore - freed * 100f / total, ram.getProgressNum(), 0.01f);
    }

    @Test
    public void cpuCoolerCoolsTheCheckedAppsAndTheTemperatureFollows() throws Exception {
        seed("com.example.chat", "Chat", 30, 2);
        seed("com.example.maps", "Maps", 40, 7);
        MainActivity main = home();
        ProgressBarView cpu = main.findViewById(R.id.progress_cpu);
        waitUntil(() -> cpu.getProgressNum() > 0, 100);
        float cpuBefore = cpu.getProgressNum();

        main.findViewById(R.id.cpu_cooler).performClick();
        CpuCooler cooler = followTo(CpuCooler.class);
        RecyclerView list = listOf(cooler, R.id.cpu_scan_view);
        // Most launched first, each with its launch count.
        assertEquals(Arrays.asList("Maps", "Chat"), names(list));
        // The first row's texts include "7", the launch count seeded for Maps.
        assertTrue(texts(list.getChildAt(0)).contains("7"));
        emptySelectionDoesNothing(cooler);

        // After the empty-selection check every row is off, so tapping child 1, Chat, leaves Chat
        // as the only checked app.
        list.getChildAt(1).performClick();
        cooler.findViewById(R.id.tv_btn).performClick();
        ResultActivity result = resultOf(cooler);
        float drop = info(result).getExtraFloat();
        // The cooling drop is a percentage between 0.5 and 1.5.
        assertTrue(drop >= 0.5f && drop <= 1.5f);
        // The label converts the drop to degrees on the 80-degree scale: a drop of 1.0 shows 80 *
        // 0.01 = 0.8, formatted as "0.8°C".
        assertEquals(new DecimalFormat("0.0").format(80 * (drop / 100)) + "°C", text(result, R.id.tv_1));
        assertFalse(PreferenceUtils.getInstance().canPackageCooler("com.example.chat"));
        // Maps stayed unchecked, so it gets no cooler record and can still be offered.
        assertTrue(PreferenceUtils.getInstance().canPackageCooler("com.example.maps"));

        backHome(result);
        // The home CPU bar is lowered by exactly the drop, with no scaling.
        assertEquals(cpuBefore - drop, cpu.getProgressNum(), 0.001f);
    }

    @Test
    public void batterySaverHibernatesTheCheckedAppsOneByOne() throws Exception {
        seed("com.example.chat", "Chat", 5, 1);
        seed("com.example.maps", "Maps", 25, 1);
        seed("com.example.game", "Game", 15, 1);
        MainActivity main = home();

        main.findViewById(R.id.battery_saver).performClick();
        BatterySaver saver = followTo(BatterySaver.class);
        RecyclerView list = listOf(saver, R.id.battery_scan_view);
        assertEquals(Arrays.asList("Maps", "Game", "Chat"), names(list));
        emptySelectionDoesNothing(saver);

        // All again; a row tapped twice ends checked.
        saver.findViewById(R.id.cb_select_all).performClick();
        idle(1);
        // The checkbox is looked up before the taps so that each toggle on its row can be read
        // back.
        CheckBox maps = list.getChildAt(0).findViewById(R.id.cb_select);
        list.getChildAt(0).performClick();
        assertFalse(maps.isChecked());
        list.getChildAt(0).performClick();
        assertTrue(maps.isChecked());
        saver.findViewById(R.id.tv_btn).performClick();
        // nanoTime is monotonic, so the elapsed time from the button press to the started result
        // can't be skewed by wall-clock changes.
        long started = System.nanoTime();
        ResultActivity result = resultOf(saver);
        // 300 ms for each of the three apps before the result.
        assertTrue(System.nanoTime() - started >= 900_000_000L);
        // The result shows how many apps were hibernated: three, because the double tap left Maps
        // checked.
        assertEquals("3", text(result, R.id.tv_1));
        assertFalse(PreferenceUtils.getInstance().canPackageSaver("com.example.chat"));
        backHome(result);
    }

    @Test
    public void nothingFoundGoesStraightToTheOptimisedResult() throws Exception {
        // No apps are seeded, so each scan finds nothing and the screen starts its result without
        // a list to select from.
        MainActivity main = home();
        // Each pair holds a tile id and the string its result must show when nothing was found.
        int[][] tiles = {{R.id.phone_boost, R.string.boost_result_1}, {R.id.cpu_cooler, R.string.cooler_result_1},
                {R.id.battery_saver, R.string.saver_result_1}};
        for (int[] tile : tiles) {
            main.findViewById(tile[0]).performClick();
            ResultActivity result = resultOf(follow());
            assertEquals(app.getString(tile[1]), text(result, R.id.tv_1));
            // The result must close before the next tile is clicked on the same home screen.
            backHome(result);
        }
    }

    @Test
    public void usageListKeepsOtherUserAppsInTheWindowUnderEachRule() throws Exception {
        grantUsageAccess();
        // Long's 120 minutes exceed the cooler's 60-minute limit, while Short's 10 minutes fall
        // under it.
        seed("com.example.long", "Long", 120, 3);
        seed("com.example.short", "Short", 10, 4);
        // Earlier's record ends 20 hours ago, inside the 24-hour window, so it should appear under
        // every rule.
        installApp("com.example.earlier", "Earlier", false);
        stats("com.example.earlier", 10, 20 * 60 * MINUTE);
        // Left out: this app, a system app, one not installed, one unused, one used before the window.
        stats(app.getPackageName(), 10, 0);
        installApp("com.example.system", "System", true);
        stats("com.example.system", 10, 0);
        // Usage for a package that was never installed.
        stats("com.example.gone", 10, 0);
        installApp("com.example.idle", "Idle", false);
        stats("com.example.idle", 0, 0);
        installApp("com.example.old", "Old", false);
        // Old's record ends 30 hours ago, outside the window.
        stats("com.example.old", 10, 30 * 60 * MINUTE);
        // A launch before the 24 hour window does not count.
        event("com.example.short", 30 * 60 * MINUTE);
        // Marks Short as recently boosted, which keeps it out of the boost scan but not out of the
        // cooler or saver scans.
        PreferenceUtils.getInstance().setPackageBoost("com.example.short");

        // Gathers every name the task reports as it works; the list is shared by all the scans
        // below, so only presence is checked.
        List<String> progress = new ArrayList<>();
        // Boost: used more than 0 minutes and not boosted lately.
        assertEquals("[com.example.earlier, com.example.long]", scan(USAGE_PHONE_BOOST, progress).keySet().toString());
        // Packages dropped from the result, the system and not-installed ones, still show up in
        // the progress reports.
        assertTrue(progress.containsAll(Arrays.asList("com.example.long", "com.example.system", "com.example.gone")));
        // Cooler: used less than 60 minutes.
        Map<String, AppInfo> cooler = scan(USAGE_CPU_COOLER, progress);
        assertEquals("[com.example.earlier, com.example.short]", cooler.keySet().toString());
        // Only the four seeded launch events count, and the foreground time comes back in
        // milliseconds, 10 minutes being 600,000.
        assertEquals(4, cooler.get("com.example.short").getAppLaunchCount());
        assertEquals(10 * MINUTE, cooler.get("com.example.short").getTotalTimeInForeground());
        // Saver: used more than 0 minutes, the long-used app too.
        assertEquals("[com.example.earlier, com.example.long, com.example.short]",
                scan(USAGE_BATTERY_SAVER, progress).keySet().toString());

        // Each record affects only its own usage type: the cooler loses Short, the saver loses
        // Earlier, and each keeps the other apps.
        PreferenceUtils.getInstance().setPackageCooler("com.example.short");
        PreferenceUtils.getInstance().setPackageSaver("com.example.earlier");
        assertEquals("[com.example.earlier]", scan(USAGE_CPU_COOLER, progress).keySet().toString());
        assertEquals("[com.example.long, com.example.short]", scan(USAGE_BATTERY_SAVER, progress).keySet().toString());
    }

    // ---------------------------------------------------------------------------------------

    private MainActivity home() throws Exception {
        // With usage access granted first, the tiles open their screens directly instead of asking
        // for the permission.
        grantUsageAccess();
        return (MainActivity) startApp();
    }

    /** Installs a user app that was in the foreground for the last minutes, launched n times. */
    private void seed(String pkg, String label, long minutes, int launches) {
        installApp(pkg, label, false);
        stats(pkg, minutes, 0);
        for (int i = 0; i < launches; i++) {
            // Events 1, 2, ... n minutes ago, each an activity resume, so all n fall within the
            // window and count as launches.
            event(pkg, (i + 1) * MINUTE);
        }
    }

    private void stats(String pkg, long minutes, long endsAgo) {
        // The record's last timestamp is endsAgo before now and its first is an hour earlier;
        // foreground minutes are stored as milliseconds.
        long end = System.currentTimeMillis() - endsAgo;
        usage().addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(end - 60 * MINUTE).setLastTimeStamp(end)
                .setTotalTimeInForeground(minutes * MINUTE).build());
    }

    private void event(String pkg, long ago) {
        usage().addEvent(pkg, System.currentTimeMillis() - ago, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    private ShadowUsageStatsManager usage() {
        return shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    /** The task's result by package name (the screens sort it themselves). */
    private Map<String, AppInfo> scan(TaskUsageStatsList.UsageType type, List<String> progress) throws InterruptedException {
        // A TreeMap keeps keys in alphabetical order, so the keySet strings asserted by the caller
        // don't depend on the order the task returns.
        Map<String, AppInfo> out = new TreeMap<>();
        // A one-element array lets the anonymous listener set the flag that the wait below reads;
        // a plain local could not be assigned from inside it.
        boolean[] done = {false};
        new TaskUsageStatsList(app, new TaskUsageStatsList.OnTaskListListener() {
            @Override
            public void onResult(LinkedList<AppInfo> list) {
                for (AppInfo appInfo : list) {
                    out.put(appInfo.getPackageName(), appInfo);
                }
                done[0] = true;
            }

            @Override
            public void onProgress(String name) {
                progress.add(name);
            }
        }, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // onResult is the only callback that sets the flag, so the wait ends only once the full
        // list has been copied into the map.
        waitUntil(() -> done[0], 100);
        return out;
    }

    /** The screen's list once the scan has filled it and the scan view has left. */
    private RecyclerView listOf(Activity screen, int scanView) throws InterruptedException {
        View found = screen.findViewById(R.id.layout_app_found_list);
        waitUntil(() -> found.getVisibility() == View.VISIBLE, 100);
        idle(2);
        // Faded in to full alpha, with the scan view gone from over it.
        assertEquals(1f, found.getAlpha(), 0f);
        // The scan view must be gone so that taps reach the list rows beneath it.
        assertEquals(View.GONE, screen.findViewById(scanView).getVisibility());
        return screen.findViewById(R.id.rv_app_list);
    }

    /** Select-all off, then the button: only the toast, no result, no record. */
    private void emptySelectionDoesNothing(Activity screen) {
        // On a freshly shown list this select-all click clears every row, as the loop at the end
        // confirms.
        screen.findViewById(R.id.cb_select_all).performClick();
        idle(1);
        screen.findViewById(R.id.tv_btn).performClick();
        idle(6);
        assertEquals(app.getString(R.string.empty_item_select), ShadowToast.getTextOfLatestToast());
        // peek leaves the started-activity queue as it is, so a later resultOf still sees the
        // first activity started.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.layout_app_found_list).isShown());
        RecyclerView list = screen.findViewById(R.id.rv_app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select)).isChecked());
        }
    }

    private ResultActivity resultOf(Activity screen) throws InterruptedException {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 100);
        // The screen closes itself when it starts its result.
        assertTrue(screen.isFinishing());
        return followTo(ResultActivity.class);
    }

    /** The result closes itself and the home screen hears of it. */
    private void backHome(ResultActivity result) throws InterruptedException {
        // The result finishes on its own; the idle after it lets the home screen handle the news
        // before its bars are read.
        waitUntil(result::isFinishing, 100);
        idle(1);
    }

    private static ResultInfo info(Activity result) {
        // The ResultInfo travels as a Serializable extra under this key.
        return (ResultInfo) result.getIntent().getSerializableExtra("EXTRA_TYPE");
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows that are laid out are children; the tall h900dp configuration gives every
        // seeded row room, so the loop sees the whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
