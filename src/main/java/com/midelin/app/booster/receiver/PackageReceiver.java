/*
 * Reacts to app installs and removals while registered at runtime. For an install, it may open
 * AppInstallActivity over other apps; then, when the install reminder is on, it deletes matching
 * installers from the Download folder. For a removal, it may open AppUninstallActivity, but only
 * if the most recently used app in the last ten seconds was another app. Both branches end by
 * notifying ObserverUtils observers with a package-changed action, whatever the preferences say.
 */
package com.midelin.app.booster.receiver;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.midelin.app.booster.activity.AppInstallActivity;
import com.midelin.app.booster.activity.AppUninstallActivity;
import com.midelin.app.booster.observer.ObserverActionPackageChanged;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
            // package name; for example, package:com.example.app gives com.example.app.
            String packageName = Objects.requireNonNull(intent.getData()).getSchemeSpecificPart();

            // install
            if (PreferenceUtils.getInstance().getRealTimeProtection() && canDrawOverlays(context)) {
                Intent startIntent = new Intent(context, AppInstallActivity.class);
                // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to start
                // an activity; combined with CLEAR_TASK, the target starts in a fresh task.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startIntent.putExtra("EXTRA_TYPE", packageName);
                context.startActivity(startIntent);
            }
            // delete apk
            if (PreferenceUtils.getInstance().getInstallRemind()) {
                // Deletes the downloaded installer: each APK in the Download folder that holds the
                // installed package. An unreadable archive has no package info and stays.
                File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Non-APK files get a null archive and are skipped without being parsed.
                        PackageInfo archive = file.getName().endsWith(".apk")
                                ? context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0) : null;
                        if (archive != null && packageName.equals(archive.packageName)) {
                            file.delete();
                        }
                    }
                }
            }
            ObserverUtils.getInstance().notifyObservers(new ObserverActionPackageChanged());
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            // uninstall
            if (PreferenceUtils.getInstance().getUninstallRemind() && canDrawOverlays(context) && notThisApp(context)) {
                Intent startIntent = new Intent(context, AppUninstallActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startIntent.putExtra("EXTRA_TYPE", packageName);
                context.startActivity(startIntent);
            }
            ObserverUtils.getInstance().notifyObservers(new ObserverActionPackageChanged());
        }
    }

    private boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission is granted at install time, so no runtime check
        // is made.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(context);
    }

    /**
     * Checks whether the most recently used app is another app.
     *
     * @param context Application context
     * @return True if the most recently used app is not this app, false if it is or no usage stats are available.
     */
    private boolean notThisApp(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // The window is the last 10,000 ms (1000 * 10), so only apps used in the last ten seconds
        // are considered.
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 10, time);
        if (appList != null && appList.size() != 0) {
            // Sorting newest first puts the most recently used app at index 0.
            Collections.sort(appList, new RecentUseComparator());
            return !appList.get(0).getPackageName().equals("com.midelin.app.booster");
        }
        return false;
    }

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data, so without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(this, intentFilter);
    }

    public final void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    private static class RecentUseComparator implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            // The arguments are swapped to sort in descending order: last-used times 100 and 200
            // give Long.compare(200, 100) = 1, so the entry with 200 sorts first.
            return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
        }
    }
}
