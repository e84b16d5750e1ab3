/*
 * Three Robolectric tests run the virus scan screen from end to end. Apps are installed with
 * chosen permissions and the scan is opened from the home tile. The tests then check the warning
 * count, the warning list, the app dialog and its trust and uninstall actions against the views
 * and the saved white list. The third test starts MainService by hand and sends package-added
 * broadcasts to reach the install check screen. The helpers at the bottom share these steps and
 * read the app's started-activity queue, so each one consumes the intents in the order they were
 * started.
 */
package com.midelin.app.booster;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.activity.AppInstallActivity;
import com.midelin.app.booster.activity.ResultActivity;
import com.midelin.app.booster.fragment.AppWarningFragment;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.screen.AntiVirus;
import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan from the home tile, the warning list and app info, trust, and new installs. */
public class AntiVirusTest extends AppTestBase {

    @Test
    public void scanFromTileFlagsRiskyUserAppsAndUninstallEndsInResult() throws Exception {
        // Spy holds camera and two SMS permissions, yet its row must say "2 dangerous" and its
        // dialog must name Camera and SMS. So the two SMS permissions are expected to count once.
        installApp("com.test.spy", "Spy", false, Manifest.permission.CAMERA, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS);
        // Calc asks only for INTERNET, and Sys is installed with the true flag as a system app.
        // Neither is expected among the warnings, which keeps the total at 1.
        installApp("com.test.calc", "Calc", false, Manifest.permission.INTERNET);
        installApp("com.test.sys", "Sys", true, Manifest.permission.CAMERA);
        AntiVirus antiVirus = scanFromTile();

        ProgressBar progress = antiVirus.findViewById(R.id.progress_bar);
        // The full bar is read only after scanFromTile has waited for the warning list to show.
        assertEquals(100, progress.getProgress());
        String scanned = ((TextView) antiVirus.findViewById(R.id.tv_package_name)).getText().toString();
        // Only the prefix is checked, so any of the three test packages passes as the last one
        // named.
        assertTrue(scanned, scanned.startsWith("com.test."));
        assertEquals("1", ((TextView) antiVirus.findViewById(R.id.tv_total_issues)).getText().toString());

        antiVirus.findViewById(R.id.tv_check_warning).performClick();
        idle(1);
        RecyclerView list = antiVirus.findViewById(R.id.recycler_view);
        // Only Spy is listed, which matches the total of 1 shown above.
        assertEquals(1, list.getAdapter().getItemCount());
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("Spy") && row.contains("2 dangerous"));
        // Tapping the row opens a DialogFragment, which the dialog() helper finds among the
        // activity's fragments.
        list.getChildAt(0).performClick();
        idle(1);
        DialogFragment dialog = dialog(antiVirus);
        String shown = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("com.test.spy") && shown.contains("Camera") && shown.contains("SMS"));

        dialog.getDialog().findViewById(R.id.tv_uninstall).performClick();
        idle(1);
        // The next started activity has to be the uninstall request, with the package in a
        // package: URI.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.test.spy"), uninstall.getData());
        // The list follows the uninstall's result: the last warning gone, the result screen opens.
        shadowOf(antiVirus).receiveResult(uninstall, Activity.RESULT_OK, null);
        idle(1);
        // The screen finishes only because the list emptied, and resultScreen() then checks what
        // was started next.
        assertTrue(antiVirus.isFinishing());
        // resultScreen() also asserts that the started activity is ResultActivity. The screen id
        // read from its extra has to equal 10001.
        assertEquals(10001, resultScreen());
    }

    @Test
    public void trustAddsToWhiteListWhichLaterScansLeaveOut() throws Exception {
        installApp("com.test.cam", "Cam", false, Manifest.permission.CAMERA);
        installApp("com.test.mic", "Mic", false, Manifest.permission.RECORD_AUDIO);
        installApp("com.test.map", "Map", false, Manifest.permission.ACCESS_FINE_LOCATION);
        // Map is white-listed before the scan, so its location permission is left out and the
        // total is 2 rather than 3.
        PreferenceUtils.getInstance().addPackageToVirusWhiteList("com.test.map");
        AntiVirus antiVirus = scanFromTile();
        assertEquals("2", ((TextView) antiVirus.findViewById(R.id.tv_total_issues)).getText().toString());

        antiVirus.findViewById(R.id.layout_warning).performClick();
        idle(1);
        RecyclerView list = antiVirus.findViewById(R.id.recycler_view);
        // The first row's package is saved because the test does not fix the row order, and the
        // white-list check then looks for whichever package that was.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.tv_package_name)).getText().toString();
        list.getChildAt(0).performClick();
        idle(1);
        dialog(antiVirus).getDialog().findViewById(R.id.tv_trust).performClick();
        idle(1);
        // Trust writes the package to the saved white list, removes its row and lowers the total.
        assertTrue(PreferenceUtils.getInstance().getVirusWhiteList().contains(first));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", ((TextView) antiVirus.findViewById(R.id.tv_total_issues)).getText().toString());
        // One warning is still left, so unlike the uninstall test the screen stays open.
        assertFalse(antiVirus.isFinishing());

        // Skip all in the list leaves the rest as it is and ends in the result.
        antiVirus.getSupportFragmentManager().findFragmentByTag(AppWarningFragment.class.getName()).getView()
                .findViewById(R.id.tv_skip_all).performClick();
        idle(1);
        assertTrue(antiVirus.isFinishing());
        assertEquals(10001, resultScreen());
    }

    @Test
    public void newInstallIsCheckedThroughPackageReceiverWhenProtectionIsOn() throws Exception {
        startApp();
        // The service that startApp() queued is built and started by hand, since Robolectric does
        // not run started services by itself.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        grantOverlay();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the install id first, so the later assertNull can show
        // that opening the check screen removes it.
        notifications.notify(NotificationUtils.NOTIFICATION_ID_INSTALL, new Notification.Builder(app, "10000").build());
        installApp("com.test.game", "Game", false, Manifest.permission.READ_CONTACTS);

        // The broadcast opens a check screen whose warning layout names the app and its contacts
        // permission.
        AppInstallActivity check = installed("com.test.game");
        assertTrue(check.findViewById(R.id.layout_warning).isShown());
        assertTrue(texts(check), texts(check).contains("Game") && texts(check).contains("Contacts"));
        assertNull(shadowOf(notifications).getNotification(NotificationUtils.NOTIFICATION_ID_INSTALL));
        // Trust both finishes the screen and saves the package to the white list.
        check.findViewById(R.id.tv_trust).performClick();
        assertTrue(check.isFinishing());
        assertTrue(PreferenceUtils.getInstance().getVirusWhiteList().contains("com.test.game"));

        // A trusted app counts as safe.
        check = installed("com.test.game");
        assertTrue(check.findViewById(R.id.layout_safe).isShown());
        assertFalse(check.findViewById(R.id.layout_warning).isShown());
        check.findViewById(R.id.tv_ok).performClick();
        assertTrue(check.isFinishing());

        // With real-time protection off, the same broadcast must start no activity at all.
        PreferenceUtils.getInstance().setRealTimeProtection(false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.game")));
        idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The install broadcast the system sends, and the check screen it opens. */
    private AppInstallActivity installed(String packageName) {
        // The queue is cleared first, so followTo can only find what this broadcast started.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        idle(1);
        AppInstallActivity check = followTo(AppInstallActivity.class);
        // The package name arrives in the string extra "EXTRA_TYPE".
        assertEquals(packageName, check.getIntent().getStringExtra("EXTRA_TYPE"));
        return check;
    }

    private AntiVirus scanFromTile() throws Exception {
        // Storage is granted before the tile is tapped, so the scan screen opens with it already
        // held.
        grantStorage();
        startApp().findViewById(R.id.anti_virus).performClick();
        AntiVirus antiVirus = followTo(AntiVirus.class);
        // The warning list becoming visible is the point these tests treat as the end of the scan.
        waitUntil(() -> antiVirus.findViewById(R.id.layout_warning_list).isShown());
        return antiVirus;
    }

    private int resultScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is a serialized ResultInfo, and its screen id is returned for the caller to
        // compare.
        return ((ResultInfo) intent.getSerializableExtra("EXTRA_TYPE")).getScreenId();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Returns the first DialogFragment among the activity's fragments. If there is none it
        // throws AssertionError, which fails the test with a plain message.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
