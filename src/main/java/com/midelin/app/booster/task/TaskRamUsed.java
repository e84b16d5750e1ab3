/*
 * Works out used RAM on a background thread as the SystemUtils total minus the available figure
 * parsed from /proc/meminfo. Both values go to the listener on the main thread as {used, total}.
 */
package com.midelin.app.booster.task;

import android.os.AsyncTask;

import com.midelin.app.booster.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reports used and total RAM in bytes. The total is SystemUtils.getTotalRAM, so the boost result
 * maths, which divides by the same figure, agrees with it.
 */
public class TaskRamUsed extends AsyncTask<Void, Void, long[]> {

    public interface OnTaskRamUsedListener {
        void onResult(long used, long total);
    }

    private final OnTaskRamUsedListener listener;

    public TaskRamUsed(OnTaskRamUsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected long[] doInBackground(Void... voids) {
        long total = SystemUtils.getTotalRAM();
        long available = getAvailableRAM();
        long used = total - available;
        // Total and available come from different sources, so available can exceed total; used is
        // then held at 0 instead of going negative.
        if (used < 0) {
            used = 0;
        }
        return new long[]{used, total};
    }

    @Override
    protected void onPostExecute(long[] result) {
        if (listener != null) {
            listener.onResult(result[0], result[1]);
        }
    }

    /**
     * MemAvailable from /proc/meminfo in bytes. Older kernels lack it, so MemFree + Buffers +
     * Cached stands in then.
     */
    private long getAvailableRAM() {
        // -1 marks MemAvailable as not seen, so a real value of 0 is still taken.
        long memAvailable = -1;
        long memFree = 0;
        long buffers = 0;
        long cached = 0;
        // Takes the first run of digits on the line: "MemFree:   123456 kB" gives 123456, which
        // becomes 126418944 bytes.
        Pattern pattern = Pattern.compile("(\\d+)");
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (!matcher.find()) {
                    continue;
                }
                // Values are in kB.
                long value = Long.parseLong(matcher.group(1)) * 1024;
                // The prefixes include the colon, and "SwapCached:" starts with "Swap", so it is
                // not counted as Cached.
                if (line.startsWith("MemAvailable:")) {
                    memAvailable = value;
                } else if (line.startsWith("MemFree:")) {
                    memFree = value;
                } else if (line.startsWith("Buffers:")) {
                    buffers = value;
                } else if (line.startsWith("Cached:")) {
                    cached = value;
                }
            }
        } catch (IOException e) {
            // On a read failure the values read so far are used; if none were read the result is
            // 0, which makes used equal total.
            e.printStackTrace();
        }
        // Fallback example: MemFree 100 MB, Buffers 20 MB and Cached 300 MB give 420 MB available.
        return memAvailable >= 0 ? memAvailable : memFree + buffers + cached;
    }
}
