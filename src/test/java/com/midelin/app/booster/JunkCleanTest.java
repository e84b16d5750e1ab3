/*
 * Robolectric tests drive the junk cleaner from the home tile through its scan, the checkbox
 * selection, the cleaning and the result screen. Test files are made under external storage at
 * exact byte lengths. A shadow StorageStatsManager returns per-uid cache sizes from a static map
 * that is cleared before each test. The scan helper opens the screen, checks that the five
 * spinners stop in order, and returns once the clean button shows. The row and box helpers scroll
 * the expandable list so that a group or child checkbox can be reached and clicked.
 */
package com.midelin.app.booster;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.activity.ResultActivity;
import com.midelin.app.booster.model.ChildItem;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.screen.JunkClean;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.ProgressBarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers CacheStats so that every StorageStatsManager query in these tests goes through it.
 */
@Config(shadows = JunkCleanTest.CacheStats.class)
public class JunkCleanTest extends AppTestBase {
    /**
     * Because MB is a long, products such as 60 * MB are computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;

    /** Robolectric answers no per-uid storage stats; this gives the cache sizes the test sets. */
    @Implements(StorageStatsManager.class)
    public static class CacheStats extends ShadowStorageStatsManager {
        /**
         * The map is static and so shared by all tests; it is keyed by app uid. Any uid that is
         * absent reads as 0 bytes.
         */
        static final Map<Integer, Long> CACHE = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = new StorageStats();
            // The cacheBytes field is written by reflection so the scan sees the size the test
            // chose, for example 5 MB for the installed app.
            ReflectionHelpers.setField(stats, "cacheBytes", CACHE.getOrDefault(uid, 0L));
            return stats;
        }
    }

    /** As on a phone, the public Download folder lies in external storage. */
    @Before
    public void downloadsInExternalStorage() {
        // Without this clear, cache sizes put in by an earlier test would carry over into this
        // one.
        CacheStats.CACHE.clear();
        // The public directories are rooted at external storage, so a file made by
        // file("Download/...") is where the public Download folder resolves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void cleansOnlyTheCheckedJunkAndTheHomeBarFollows() throws Exception {
        showWindows();
        grantUsageAccess();
        grantStorage();
        // The installed app's uid is mapped to 5 MB. This is the only figure the cache group gets.
        CacheStats.CACHE.put(installApp("com.example.cachey", "Cachey", false).applicationInfo.uid, 5 * MB);
        addLauncherEntry("com.example.cachey");
        // The cache group's size comes from CacheStats, so the 500-byte c.tmp adds nothing to the
        // shown total, yet the test expects it to be deleted.
        File apk = file("Old/game.apk", 60 * MB);
        File log = file("logs/app.log", 3000);
        File movie = file("Download/movie.mp4", 2 * MB);
        File setup = file("Download/setup.apk", MB);
        File residual = file("Movies/big.mkv", 12 * MB);
        File photo = file("Pictures/photo.jpg", 1000);
        File cache = file("Android/data/com.example.cachey/cache/c.tmp", 500);
        File save = file("Android/data/com.example.cachey/files/save.dat", 500);
        MainActivity main = (MainActivity) startApp();
        ProgressBarView junkBar = main.findViewById(R.id.progress_junk);
        // Records the home junk bar before cleaning so the test can later check that it dropped.
        float before = junkBar.getProgressNum();

        JunkClean screen = scan(main);
        // Cache, apk and log start checked, downloads and residual files not.
        assertEquals(5, list(screen).getExpandableListAdapter().getGroupCount());
        // Child index -1 makes box() read each group's own checkbox.
        boolean[] checked = new boolean[5];
        for (int g = 0; g < 5; g++) {
            checked[g] = box(screen, g, -1).isChecked();
        }
        assertEquals("[true, true, true, false, false]", Arrays.toString(checked));
        assertTrue(texts(row(screen, 0, -1)).contains(FileUtils.formatSize(5 * MB)));
        // The checked groups are cache 5 MB, apk 60 MB and log 3000 B, giving 65 MB + 3000 bytes.
        assertEquals(FileUtils.formatSize(65 * MB + 3000), total(screen));
        // One of the two downloads is picked by hand; its group stays unchecked.
        int pick = ((ChildItem) list(screen).getExpandableListAdapter().getChild(3, 0)).getPath()
                .equals(setup.getPath()) ? 0 : 1;
        // Checking setup.apk adds 1 MB: 65 MB + 3000 + 1 MB = 66 MB + 3000 = 69,209,016 bytes.
        box(screen, 3, pick).performClick();
        // Only one of the group's two children is checked, so the group box stays off.
        assertFalse(box(screen, 3, -1).isChecked());
        long cleaned = 66 * MB + 3000;
        assertEquals(FileUtils.formatSize(cleaned), total(screen));

        screen.findViewById(R.id.tv_cleanup).performClick();
        assertTrue(screen.findViewById(R.id.junk_clean_view).isShown());
        // Waits for the cleaner to finish itself before the test reads the activity it started.
        waitUntil(screen::isFinishing, 10);
        // The cleaner passes its result to the next activity under the "EXTRA_TYPE" extra.
        ResultInfo info = (ResultInfo) shadowOf(app).peekNextStartedActivity().getSerializableExtra("EXTRA_TYPE");
        assertEquals(10006, info.getScreenId());
        // The reported bytes must match the selection, 69,209,016, and not the files actually
        // removed.
        assertEquals(cleaned, info.getExtraLong());
        // Checked items are removed, including the app cache file. Unchecked downloads, residual
        // files, the photo and the app's non-cache file remain.
        for (File gone : new File[]{apk, log, setup, cache}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        for (File kept : new File[]{movie, residual, photo, save}) {
            assertTrue(kept.getPath(), kept.exists());
        }
        // After cleaning, the preference reports the package's cache as no longer cleanable.
        assertFalse(PreferenceUtils.getInstance().canPackageCacheClean("com.example.cachey"));

        followTo(ResultActivity.class);
        // The result screen reports to the home screen once its done animation ends.
        for (int i = 0; i < 10 && junkBar.getProgressNum() >= before; i++) {
            idle(1);
        }
        assertTrue(junkBar.getProgressNum() < before);
    }

    @Test
    public void groupBoxFollowsItsChildrenAndDeclineLeavesItUnchecked() throws Exception {
        grantUsageAccess();
        grantStorage();
        File a = file("Old/a.apk", 4000);
        file("Old/b.apk", 6000);
        file("Download/x.zip", 9000);
        JunkClean screen = scan((MainActivity) startApp());

        // Group 0 is the two apks, group 1 the download.
        box(screen, 0, 0).performClick();
        assertFalse(box(screen, 0, -1).isChecked());
        assertFalse(box(screen, 0, 0).isChecked());
        assertTrue(box(screen, 0, 1).isChecked());
        box(screen, 0, 0).performClick();
        assertTrue(box(screen, 0, -1).isChecked());
        // The two apks: 4000 + 6000 = 10000 bytes.
        assertEquals(FileUtils.formatSize(10000), total(screen));
        box(screen, 0, -1).performClick();
        assertFalse(box(screen, 0, 0).isChecked() || box(screen, 0, 1).isChecked());
        // With nothing checked, the total reads exactly "0 B".
        assertEquals("0 B", total(screen));

        // Downloads ask first; declining leaves the group and its child unchecked.
        box(screen, 1, -1).performClick();
        assertFalse(box(screen, 1, -1).isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(box(screen, 1, -1).isChecked() || box(screen, 1, 0).isChecked());
        assertEquals("0 B", total(screen));
        // With nothing checked, cleaning only asks for a selection.
        screen.findViewById(R.id.tv_cleanup).performClick();
        idle(1);
        assertEquals(app.getString(R.string.select_file_to_clean), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(a.exists());
        // Confirming checks the whole download group; the apk group is checked at once.
        box(screen, 1, -1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(box(screen, 1, -1).isChecked() && box(screen, 1, 0).isChecked());
        // Counts the dialogs shown so far, to prove that checking the apk group opens no new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        box(screen, 0, -1).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(box(screen, 0, 0).isChecked() && box(screen, 0, 1).isChecked() && box(screen, 0, -1).isChecked());
        // Both apks plus the download: 4000 + 6000 + 9000 = 19000 bytes.
        assertEquals(FileUtils.formatSize(19000), total(screen));
    }

    private static File file(String path, long size) throws Exception {
        // The path is relative to the external storage root, which is the same root that
        // setExternalStoragePublicDirectory uses.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are created first, because RandomAccessFile creates only the file itself.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any content.
            // Try-with-resources closes the file even if this throws.
            out.setLength(size);
        }
        return file;
    }

    /** The five spinners in scan order, each true while it turns. */
    private static boolean[] spinning(Activity screen) {
        int[] ids = {R.id.circle_loading_system_cache, R.id.circle_loading_useless_apk,
                R.id.circle_loading_log_files, R.id.circle_loading_download_files, R.id.circle_loading_residual_files};
        boolean[] turning = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // A spinner counts as turning while its private rotateAnimator field is non-null. The
            // field is read by reflection.
            turning[i] = ReflectionHelpers.getField(screen.findViewById(ids[i]), "rotateAnimator") != null;
        }
        return turning;
    }

    /**
     * Opens the screen from the home tile and waits for the scan chain; the five spinners turn
     * from the start and stop one by one in scan order.
     */
    private JunkClean scan(MainActivity main) throws Exception {
        // The tile only starts an intent. The test then builds the activity from that intent
        // itself.
        main.findViewById(R.id.junk_clean).performClick();
        ActivityController<JunkClean> controller = Robolectric.buildActivity(JunkClean.class,
                shadowOf(app).getNextStartedActivity()).create();
        JunkClean screen = controller.get();
        assertEquals("[true, true, true, true, true]", Arrays.toString(spinning(screen)));
        stillScrollBars(screen);
        // The rest of the lifecycle starts the scan chain.
        controller.start().postCreate(null).resume().visible();
        waitUntil(() -> {
            boolean[] turning = spinning(screen);
            for (int i = 1; i < turning.length; i++) {
                // Checked on every poll: a spinner may stop only after the one before it has
                // stopped. For example, [true, false, ...] fails.
                assertTrue("stopped before the scan before it", turning[i] || !turning[i - 1]);
            }
            // The wait ends once the clean button shows.
            return screen.findViewById(R.id.tv_cleanup).isShown();
        }, 10);
        assertEquals("[false, false, false, false, false]", Arrays.toString(spinning(screen)));
        return screen;
    }

    private static ExpandableListView list(Activity screen) {
        return screen.findViewById(R.id.expandable_list_view);
    }

    /** The row shown for a group (child -1) or child, scrolled into view. */
    private static View row(Activity screen, int group, int child) {
        ExpandableListView list = list(screen);
        // Converts the group or child into a flat list position. A child must be under an expanded
        // group to get one.
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        // Scrolls the row into view, since the list only lays out rows that are visible.
        list.setSelection(flat);
        // Lets the scroll and layout settle before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are numbered from the first visible row. For example, flat 7 with first
        // visible 5 is child 2.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static CheckBox box(Activity screen, int group, int child) {
        return row(screen, group, child).findViewById(R.id.cb_select);
    }

    private static String total(Activity screen) {
        // Joins the number and unit with one space, so it can be compared with
        // FileUtils.formatSize output.
        return ((TextView) screen.findViewById(R.id.tv_total_cache)).getText() + " "
                + ((TextView) screen.findViewById(R.id.tv_unit)).getText();
    }
}
