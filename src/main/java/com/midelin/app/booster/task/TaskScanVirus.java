/*
 * Builds the full scan list first, then checks each app with getPermissionDangerous and sleeps
 * timeScanOneApp ms after each one to pace the progress. Progress is published in the order
 * package, warning count, percent. The warning list reaches OnResult on the main thread, and the
 * static check is shared with the app list loader.
 */
package com.midelin.app.booster.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.midelin.app.booster.constant.Constant;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Scans the installed user apps, except this one and the virus white list, one every
 * timeScanOneApp ms. An app that requests a permission of a dangerous group is a warning and
 * carries those groups. Progress is (package, warnings so far, percent done), all as strings.
 */
public class TaskScanVirus extends AsyncTask<Void, String, LinkedList<AppInfo>> {

    public interface OnTaskListListener {
        void OnResult(LinkedList<AppInfo> warningList);

        void onProgress(String curPackage, String sum, String progress);
    }

    private final Context context;
    private final long timeScanOneApp;
    private final OnTaskListListener listener;

    public TaskScanVirus(Context context, long timeScanOneApp, OnTaskListListener listener) {
        this.context = context.getApplicationContext();
        this.timeScanOneApp = timeScanOneApp;
        this.listener = listener;
    }

    @Override
    protected LinkedList<AppInfo> doInBackground(Void... voids) {
        LinkedList<AppInfo> warningList = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        // The white list is read once, so changes made during the scan take effect on the next
        // run.
        LinkedList<String> whiteList = PreferenceUtils.getInstance().getVirusWhiteList();

        // Filtering up front fixes the count that the percent is divided by.
        LinkedList<ApplicationInfo> scanList = new LinkedList<>();
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if (SystemUtils.isUserApp(ai)
                    && !ai.packageName.equals(context.getPackageName())
                    && !whiteList.contains(ai.packageName)) {
                scanList.add(ai);
            }
        }

        int scanned = 0;
        for (ApplicationInfo ai : scanList) {
            LinkedList<Constant.PERMISSION_DANGEROUS> dangerous = getPermissionDangerous(pm, ai.packageName);
            if (!dangerous.isEmpty()) {
                AppInfo appInfo = new AppInfo(ai, pm);
                // Every entry in scanList passed isUserApp, so the flag is set directly.
                appInfo.setUserApp(true);
                appInfo.setPermissionDangerous(dangerous);
                warningList.add(appInfo);
            }
            scanned++;
            // The multiply comes before the integer divide: 3 of 7 apps gives 300 / 7 = 42, and
            // the last app always gives 100. An empty scan list skips the loop, so there is no
            // division by zero and no progress at all.
            publishProgress(ai.packageName, String.valueOf(warningList.size()),
                    String.valueOf(scanned * 100 / scanList.size()));
            try {
                // The delay follows the publish, so the 100 percent update is still followed by
                // one more pause before the result.
                Thread.sleep(timeScanOneApp);
            } catch (InterruptedException e) {
                // An interrupt only logs and the loop goes on with the next app.
                e.printStackTrace();
            }
        }
        return warningList;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null) {
            listener.onProgress(values[0], values[1], values[2]);
        }
    }

    @Override
    protected void onPostExecute(LinkedList<AppInfo> warningList) {
        if (listener != null) {
            listener.OnResult(warningList);
        }
    }

    /**
     * The dangerous groups, in enum order, with at least one permission the app requests. Empty
     * when it requests none or is gone. AppInstallActivity checks a new install with it too.
     */
    public static LinkedList<Constant.PERMISSION_DANGEROUS> getPermissionDangerous(PackageManager pm, String packageName) {
        // Groups are added in enum order regardless of the order of the app's permissions.
        LinkedList<Constant.PERMISSION_DANGEROUS> result = new LinkedList<>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions == null) {
                return result;
            }
            // A set makes each membership test a hash lookup instead of an array scan.
            Set<String> requested = new HashSet<>(Arrays.asList(packageInfo.requestedPermissions));
            for (Constant.PERMISSION_DANGEROUS group : Constant.PERMISSION_DANGEROUS.values()) {
                for (String permission : group.getPermissions()) {
                    if (requested.contains(permission)) {
                        result.add(group);
                        // Stops at the first match so a group is added once, however many of its
                        // permissions are requested.
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the result empty, so callers treat it as harmless rather
            // than failing.
            e.printStackTrace();
        }
        return result;
    }
}
