/*
 * Runs one background pass over the package manager's installed applications and drops the ones
 * filtered out. It builds an AppInfo for each remaining app with its user-app flag and dangerous
 * permission groups, then sorts the list. The list is delivered to the listener from onPostExecute
 * on the main thread, and when the listener is null the result is dropped.
 */
package com.midelin.app.booster.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads the installed apps, except this one, as new AppInfo objects sorted by name, and hands the
 * list over on the main thread. With onlyUserApp the system apps are left out.
 */
public class TaskLoadAppList extends AsyncTask<Void, Void, LinkedList<AppInfo>> {

    public interface OnTaskLoadAppListListener {
        void onResult(LinkedList<AppInfo> list);
    }

    private final Context context;
    private final boolean onlyUserApp;
    private final OnTaskLoadAppListListener listener;

    public TaskLoadAppList(Context context, boolean onlyUserApp, OnTaskLoadAppListListener listener) {
        this.context = context.getApplicationContext();
        this.onlyUserApp = onlyUserApp;
        this.listener = listener;
    }

    @Override
    protected LinkedList<AppInfo> doInBackground(Void... voids) {
        LinkedList<AppInfo> result = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : applications) {
            if (ai.packageName.equals(context.getPackageName())) {
                continue;
            }
            // Computed once and used both as the filter and as the stored flag, so the two always
            // agree.
            boolean isUserApp = SystemUtils.isUserApp(ai);
            if (onlyUserApp && !isUserApp) {
                continue;
            }
            AppInfo appInfo = new AppInfo(ai, pm);
            appInfo.setUserApp(isUserApp);
            // The lookup is shared with the virus scan; a package removed since listing yields an
            // empty group list instead of failing the load.
            appInfo.setPermissionDangerous(TaskScanVirus.getPermissionDangerous(pm, ai.packageName));
            result.add(appInfo);
        }
        // Case is ignored, so "apple" sorts before "Banana"; Collections.sort is stable, so equal
        // names keep package manager order.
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
