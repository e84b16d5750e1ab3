package com.midelin.app.booster.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midelin.app.booster.model.AppInfo;

import java.util.LinkedList;

/**
 * Goes through the saver's apps one at a time, timeCleanOneApp ms each, reporting each app, then
 * reports completion. The apps' processes are killed by TaskKillProgress.
 */
public class TaskBatterySaver extends AsyncTask<Void, AppInfo, Void> {

    public interface OnTaskBatterySaverListener {
        void onProgress(AppInfo appInfo);

        void onCompleted();
    }

    private final LinkedList<AppInfo> appInfoList;
    private final long timeCleanOneApp;
    private final OnTaskBatterySaverListener listener;

    /**
     * The context is not needed for pacing; it is taken for the callers' shape.
     */
    public TaskBatterySaver(Context context, LinkedList<AppInfo> appInfoList, long timeCleanOneApp, OnTaskBatterySaverListener listener) {
        this.appInfoList = new LinkedList<>(appInfoList);
        this.timeCleanOneApp = timeCleanOneApp;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (AppInfo appInfo : appInfoList) {
            publishProgress(appInfo);
            try {
                Thread.sleep(timeCleanOneApp);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(AppInfo... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (listener != null) {
            listener.onCompleted();
        }
    }
}
