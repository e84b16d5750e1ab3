package com.midelin.app.booster.task;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

/**
 * Reads the sticky ACTION_BATTERY_CHANGED intent and hands it over on the main thread. When no
 * battery state has been broadcast yet, an empty intent is handed over instead of null.
 */
public class TaskLoadBatteryInfo extends AsyncTask<Void, Void, Intent> {

    public interface OnTaskLoadBatteryInfoListener {
        void onResult(Intent intent);
    }

    private final Context context;
    private final OnTaskLoadBatteryInfoListener listener;

    public TaskLoadBatteryInfo(Context context, OnTaskLoadBatteryInfoListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Intent doInBackground(Void... voids) {
        // A null receiver only returns the last sticky broadcast; nothing stays registered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? intent : new Intent(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    protected void onPostExecute(Intent intent) {
        if (listener != null) {
            listener.onResult(intent);
        }
    }
}
