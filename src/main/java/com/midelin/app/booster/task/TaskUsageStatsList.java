package com.midelin.app.booster.task;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lists the user apps used in the foreground inside the window remote config gives for the
 * feature. Each package is reported by name while it is checked; the result is new AppInfo
 * objects with foreground time and launch count filled.
 */
public class TaskUsageStatsList extends AsyncTask<Void, String, LinkedList<AppInfo>> {

    public enum UsageType {
        USAGE_PHONE_BOOST,
        USAGE_CPU_COOLER,
        USAGE_BATTERY_SAVER
    }

    public interface OnTaskListListener {
        void onResult(LinkedList<AppInfo> list);

        void onProgress(String name);
    }

    private final Context context;
    private final OnTaskListListener listener;
    private final UsageType usageType;

    public TaskUsageStatsList(Context context, OnTaskListListener listener, UsageType usageType) {
        // The screen may finish while this runs, so only the application context is kept.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.usageType = usageType;
    }

    @Override
    protected LinkedList<AppInfo> doInBackground(Void... voids) {
        LinkedList<AppInfo> result = new LinkedList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        long end = System.currentTimeMillis();
        long start = end - RemoteConfig.getHours(getQueryStartKey());

        // Buckets can repeat a package, so foreground time is summed per package in first-seen
        // order. Without usage access the list is empty.
        Map<String, Long> foregroundTime = new LinkedHashMap<>();
        List<UsageStats> statsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start, end);
        if (statsList != null) {
            for (UsageStats stats : statsList) {
                Long time = foregroundTime.get(stats.getPackageName());
                foregroundTime.put(stats.getPackageName(),
                        (time == null ? 0L : time) + stats.getTotalTimeInForeground());
            }
        }

        // Launch count: each move to the foreground inside the window counts once.
        Map<String, Integer> launchCount = new HashMap<>();
        UsageEvents events = usm.queryEvents(start, end);
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    Integer count = launchCount.get(event.getPackageName());
                    launchCount.put(event.getPackageName(), (count == null ? 0 : count) + 1);
                }
            }
        }

        for (Map.Entry<String, Long> entry : foregroundTime.entrySet()) {
            String packageName = entry.getKey();
            long timeInForeground = entry.getValue();
            publishProgress(packageName);

            if (!packageName.equals(context.getPackageName())
                    && timeInForeground > 0
                    && matchUseTime(timeInForeground)) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                    // canPackage may refresh the package's stored time, so it is asked last.
                    if (SystemUtils.isUserApp(ai) && canPackage(packageName)) {
                        AppInfo appInfo = new AppInfo(ai, pm);
                        appInfo.setUserApp(true);
                        appInfo.setTotalTimeInForeground(timeInForeground);
                        Integer count = launchCount.get(packageName);
                        appInfo.setAppLaunchCount(count == null ? 0 : count);
                        result.add(appInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled since it was used, so it is left out.
                }
            }

            // Keeps each name on screen long enough to see, as the junk scan does.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(LinkedList<AppInfo> list) {
        if (listener != null) {
            listener.onResult(list);
        }
    }

    /**
     * Hours back from now where the usage window starts.
     */
    private String getQueryStartKey() {
        switch (usageType) {
            case USAGE_CPU_COOLER:
                return RemoteConfig.COOLER_QUERY_START;
            case USAGE_BATTERY_SAVER:
                return RemoteConfig.SAVER_QUERY_START;
            default:
                return RemoteConfig.BOOST_QUERY_START;
        }
    }

    /**
     * Boost and saver keep apps used longer than their thresholds; cooler keeps apps used less
     * than its own. Thresholds are in minutes.
     */
    private boolean matchUseTime(long timeInForeground) {
        switch (usageType) {
            case USAGE_CPU_COOLER:
                return timeInForeground < RemoteConfig.getMinutes(RemoteConfig.COOLER_QUERY_USE_TIME_LESS_THAN);
            case USAGE_BATTERY_SAVER:
                return timeInForeground > RemoteConfig.getMinutes(RemoteConfig.SAVER_QUERY_USE_TIME_GREATER_THAN);
            default:
                return timeInForeground > RemoteConfig.getMinutes(RemoteConfig.BOOST_QUERY_USE_TIME_GREATER_THAN);
        }
    }

    /**
     * Apps handled by this feature recently stay out until their interval has passed.
     */
    private boolean canPackage(String packageName) {
        switch (usageType) {
            case USAGE_CPU_COOLER:
                return PreferenceUtils.getInstance().canPackageCooler(packageName);
            case USAGE_BATTERY_SAVER:
                return PreferenceUtils.getInstance().canPackageSaver(packageName);
            default:
                return PreferenceUtils.getInstance().canPackageBoost(packageName);
        }
    }
}
