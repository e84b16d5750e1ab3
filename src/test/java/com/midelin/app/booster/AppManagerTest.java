/*
 * Robolectric tests of the app manager. It is reached from the home tile with MainService started
 * by hand. The tests check the user and system tabs with their counts and sorted names, the info
 * dialog with its permission group and uninstall request, the search dialog's filtering, and the
 * reload after a package is removed. One test recreates the screen while the info dialog is open.
 * Another sends removal broadcasts to check when the uninstall prompt appears, using usage stats
 * built by lastUsed(). The helpers page() and names() read the rows that are currently laid out in
 * a tab or in the search list.
 */
package com.midelin.app.booster;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.midelin.app.booster.activity.AppUninstallActivity;
import com.midelin.app.booster.adapter.FragmentPagerAdapter;
import com.midelin.app.booster.screen.AppManager;
import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lists from the home tile, app info, search, reloads, and the uninstall prompt. */
public class AppManagerTest extends AppTestBase {

    @Test
    public void tabsFromTileWithInfoSearchAndReloadAfterRemoval() throws Exception {
        // Two user apps and two system apps are installed out of alphabetical order.
        installApp("com.test.notes", "Notes", false, Manifest.permission.READ_SMS);
        installApp("com.test.maps", "Maps", false);
        installApp("com.test.phone", "Phone", true);
        installApp("com.test.dialer", "Dialer", true);
        grantStorage();
        startAppAndService().findViewById(R.id.app_manager).performClick();
        AppManager manager = followTo(AppManager.class);
        TabLayout tabs = manager.findViewById(R.id.tab_layout);
        waitUntil(() -> tabs.getTabCount() == 2);
        // Each tab title carries its app count, and the tabs are expected in alphabetical order.
        assertEquals("User apps (2)", tabs.getTabAt(0).getText().toString());
        assertEquals("System apps (2)", tabs.getTabAt(1).getText().toString());
        assertEquals("Maps\nNotes\n", names(page(manager, 0)));
        assertEquals("Dialer\nPhone\n", names(page(manager, 1)));
        assertTrue(texts(page(manager, 0)).contains("Size : "));

        // A row opens the app's info; its uninstall asks the system.
        page(manager, 0).getChildAt(1).performClick();
        idle(1);
        // The info dialog is looked up by the tag "DialogAppInfo". Row 1 of the sorted user tab is
        // Notes.
        Dialog info = ((DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("DialogAppInfo")).getDialog();
        assertTrue(texts(info.getWindow().getDecorView()).contains("com.test.notes"));
        // Its permission list names the dangerous group the app asks for.
        assertTrue(texts(info.getWindow().getDecorView()).contains(app.getString(R.string.permission_group_sms)));
        info.findViewById(R.id.tv_uninstall).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.test.notes"), uninstall.getData());

        manager.findViewById(R.id.tv_edit_search).performClick();
        idle(1);
        Dialog search = ShadowDialog.getLatestDialog();
        EditText field = search.findViewById(R.id.et_search);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // "o" matches Notes and Phone across both tabs. "NO" still matches Notes, so case is
        // ignored, and empty text lists nothing.
        field.setText("o");
        idle(1);
        assertEquals("Notes\nPhone\n", names(found));
        field.setText("NO");
        idle(1);
        assertEquals("Notes\n", names(found));
        field.setText("");
        idle(1);
        assertEquals("", names(found));

        // The system removes the app: the tabs reload, and search reads the new list.
        shadowOf(app.getPackageManager()).deletePackage("com.test.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.notes")));
        // Waits for the user tab to be retitled with a count of 1, which shows the reload has
        // happened.
        waitUntil(() -> tabs.getTabCount() == 2 && tabs.getTabAt(0).getText().toString().equals("User apps (1)"));
        idle(1);
        assertEquals("Maps\n", names(page(manager, 0)));
        // The open search dialog now finds only Maps for "s", so it reads the reloaded list.
        field.setText("s");
        idle(1);
        assertEquals("Maps\n", names(found));
    }

    @Test
    public void appInfoRecreatedBySystemKeepsTheScreen() throws Exception {
        installApp("com.test.maps", "Maps", false);
        grantStorage();
        // The screen is built directly rather than through the home tile.
        ActivityController<AppManager> controller = Robolectric.buildActivity(AppManager.class).setup();
        waitUntil(() -> ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabCount() == 2);
        idle(1);
        page(controller.get(), 0).getChildAt(0).performClick();
        idle(1);
        // Recreated while the info dialog from the row tap is open, and the screen must not
        // finish.
        controller.recreate();
        idle(1);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void uninstallPromptCleansOrCancels() throws Exception {
        startAppAndService();
        grantOverlay();
        // The browser is set up as the last app used, which allows the prompt.
        lastUsed("com.test.browser", 1);
        installApp("com.test.old", "Old", false);
        // The package is removed before each broadcast, as the system would remove it.
        shadowOf(app.getPackageManager()).deletePackage("com.test.old");

        AppUninstallActivity prompt = removed("com.test.old");
        assertTrue(texts(prompt), texts(prompt).contains("com.test.old was uninstalled"));
        prompt.findViewById(R.id.tv_cancel).performClick();
        assertTrue(prompt.isFinishing());

        prompt = removed("com.test.old");
        prompt.findViewById(R.id.tv_clean).performClick();
        // Clean shows the deleting layout first and finishes only after more idling.
        assertTrue(prompt.findViewById(R.id.layout_deleting).isShown());
        assertFalse(prompt.isFinishing());
        idle(3);
        assertTrue(prompt.isFinishing());

        // No prompt when this app was the last one used, nor with the reminder off.
        lastUsed(app.getPackageName(), 2);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.old")));
        idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Order 3 puts the browser last again, so only the reminder switch stops the prompt.
        lastUsed("com.test.browser", 3);
        PreferenceUtils.getInstance().setUninstallRemind(false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.old")));
        idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private AppUninstallActivity removed(String packageName) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        idle(1);
        AppUninstallActivity prompt = followTo(AppUninstallActivity.class);
        // The removed package comes in the string extra "EXTRA_TYPE".
        assertEquals(packageName, prompt.getIntent().getStringExtra("EXTRA_TYPE"));
        return prompt;
    }

    /** Usage stats that show the package as used last (a higher order is later). */
    private void lastUsed(String packageName, long order) {
        // lastTimeUsed is now - 1000 + order, so order 3 is later than 2, which is later than 1.
        // All of these fall inside the window from now - 5000 to now.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 5000).setLastTimeStamp(now)
                .setLastTimeUsed(now - 1000 + order).build());
    }

    /** The app's start, then MainService as the system runs it from MainActivity's start. */
    private Activity startAppAndService() throws Exception {
        Activity main = startApp();
        // The next started service is taken to be MainService, queued by startApp(), and it is
        // created and started by hand.
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return main;
    }

    private static RecyclerView page(AppManager manager, int index) {
        ViewPager pager = manager.findViewById(R.id.view_pager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // The fragment's view is read directly and must already exist, or this throws.
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Only rows that are laid out are read. Each name is followed by a newline, so an empty
        // list gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText()).append('\n');
        }
        return out.toString();
    }
}
