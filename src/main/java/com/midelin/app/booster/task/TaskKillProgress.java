package com.midelin.app.booster.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.midelin.app.booster.model.AppInfo;

import java.util.LinkedList;

/**
 * Kills the background processes of the given apps. Callers go on with their animation and do not
 * wait for this task.
 */
public class TaskKillProgress extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final LinkedList<AppInfo> appInfoList;

    public TaskKillProgress(Context context, LinkedList<AppInfo> appInfoList) {
        // The screen finishes while this may still run, so only the application context is kept.
        this.context = context.getApplicationContext();
        // Copied, so the caller may change its list meanwhile.
        this.appInfoList = new LinkedList<>(appInfoList);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        for (AppInfo appInfo : appInfoList) {
            // This app's own process is never killed.
            if (!appInfo.getPackageName().equals(context.getPackageName())) {
                activityManager.killBackgroundProcesses(appInfo.getPackageName());
            }
        }
        return null;
    }
}
