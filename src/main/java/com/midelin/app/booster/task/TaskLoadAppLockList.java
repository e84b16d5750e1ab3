/*
 * Asks the package manager for launcher activities and folds them into one AppInfo per package.
 * Each entry carries its user-app flag and whether its package is in the saved lock list. The
 * saved list is read once at the start of the run, and the sorted result is handed to the listener
 * on the main thread, or dropped when the listener is null.
 */
package com.midelin.app.booster.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Loads the apps that can be locked: those with a launcher entry, except this one, sorted by
 * name, each marked with whether it is in the saved lock list.
 */
public class TaskLoadAppLockList extends AsyncTask<Void, Void, LinkedList<AppInfo>> {

    public interface OnTaskLoadAppLockListListener {
        void onResult(LinkedList<AppInfo> list);
    }

    private final Context context;
    private final OnTaskLoadAppLockListListener listener;

    public TaskLoadAppLockList(Context context, OnTaskLoadAppLockListListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected LinkedList<AppInfo> doInBackground(Void... voids) {
        LinkedList<AppInfo> result = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        // Read here rather than from AppLockManager, which loads its lock list after starting this.
        LinkedList<String> lockList = PreferenceUtils.getInstance().getAppLockList();

        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a home screen shows, which
        // limits the list to apps a user can open.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launcherIntent, 0);
        // An app with several launcher entries is listed once.
        Set<String> added = new HashSet<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The own-package test runs first, so this app never enters the set; add returns false
            // for a package already seen, which skips repeat launcher entries.
            if (packageName.equals(context.getPackageName()) || !added.add(packageName)) {
                continue;
            }
            try {
                // A package removed between the query and this lookup throws NameNotFoundException
                // and is skipped while the rest still load.
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                AppInfo appInfo = new AppInfo(ai, pm);
                appInfo.setUserApp(SystemUtils.isUserApp(ai));
                // contains on a LinkedList scans the whole lock list for each app, which is fine
                // for short lists.
                appInfo.setInAppLockList(lockList.contains(packageName));
                result.add(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(result, (o1, o2) -> o1.getAppName().compareToIgnoreCase(o2.getAppName()));
        return result;
    }

    @Override
    protected void onPostExecute(LinkedList<AppInfo> list) {
        if (listener != null) {
            listener.onResult(list);
        }
    }
}
