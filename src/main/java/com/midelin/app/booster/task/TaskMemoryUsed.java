/*
 * Reads the data partition with StatFs on a background thread and hands {used, total} in bytes to
 * the listener on the main thread.
 */
package com.midelin.app.booster.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

/**
 * Reports used and total storage of the data partition in bytes.
 */
public class TaskMemoryUsed extends AsyncTask<Void, Void, long[]> {

    public interface OnTaskMemoryUsedListener {
        void onResult(long used, long total);
    }

    private final OnTaskMemoryUsedListener listener;

    public TaskMemoryUsed(OnTaskMemoryUsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected long[] doInBackground(Void... voids) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long total = statFs.getTotalBytes();
        // Available bytes exclude blocks kept for the system, so those count as used: 64 GB total
        // with 20 GB available gives 44 GB used.
        long used = total - statFs.getAvailableBytes();
        return new long[]{used, total};
    }

    @Override
    protected void onPostExecute(long[] result) {
        if (listener != null) {
            listener.onResult(result[0], result[1]);
        }
    }
}
