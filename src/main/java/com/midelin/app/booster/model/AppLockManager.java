/*
 * Process-wide, lazily created store of app-lock state. init starts a background task that
 * replaces appInfoList when it finishes; until then every lookup sees the initial empty list. The
 * package list, by contrast, is read from preferences right away. updateLockListStatus keeps both
 * stores in step and writes the package list back to preferences on every change.
 */
package com.midelin.app.booster.model;

import android.content.Context;
import android.os.AsyncTask;

import com.midelin.app.booster.task.TaskLoadAppLockList;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class AppLockManager {
    private static volatile AppLockManager instance;

    private LinkedList<AppInfo> appInfoList = new LinkedList<>();
    private LinkedList<String> appLockList = new LinkedList<>();

    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                // Second null check inside the lock, with the volatile field, stops two threads
                // from each creating an instance.
                if (instance == null)
                    instance = new AppLockManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        TaskLoadAppLockList task = new TaskLoadAppLockList(context, data -> {
            appInfoList = data;
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Read right away, so isInLockList works before the background load finishes.
        appLockList = PreferenceUtils.getInstance().getAppLockList();
    }

    public synchronized LinkedList<AppInfo> getAppInfoList() {
        // Sorts in place, with locked apps first; the sort is stable, so apps with the same flag
        // keep their order.
        Collections.sort(appInfoList, (AppInfo c1, AppInfo c2) -> {
            return Boolean.compare(c2.isInAppLockList(), c1.isInAppLockList());
        });
        return appInfoList;
    }

    public void updateToBeLockStatus(String pkgName, boolean value) {
        AppInfo appInfo = findAppInfo(pkgName);
        if (null != appInfo)
            appInfo.setToBeLock(value);
    }

    public void updateLockListStatus(String pkgName, boolean value) {
        AppInfo appInfo = findAppInfo(pkgName);
        if (null != appInfo)
            appInfo.setInAppLockList(value);

        if (value) {
            // Skipping duplicates keeps remove below able to clear the package with a single call.
            if (!appLockList.contains(pkgName))
                appLockList.add(pkgName);
        } else {
            appLockList.remove(pkgName);
        }

        PreferenceUtils.getInstance().setAppLockList(appLockList);
    }

    public boolean isInLockList(String pkgName) {
        // Checks the package list, not the AppInfo flag, so it also works for apps missing from
        // appInfoList.
        return appLockList.contains(pkgName);
    }

    public boolean isToBeLock(String pkgName) {
        boolean isToBeLock = false;
        AppInfo appInfo = findAppInfo(pkgName);
        if (null != appInfo)
            isToBeLock = appInfo.isToBeLock();
        return isToBeLock;
    }

    /**
     * Case-insensitive substring search over app names. Any exception, such as one from a null
     * key, is caught and the matches found so far are returned.
     */
    public LinkedList<AppInfo> queryBlurryList(String key) {
        LinkedList<AppInfo> data = new LinkedList<>();
        try {
            for (AppInfo info : appInfoList) {
                if (findStr(info.getAppName().toUpperCase(), key.toUpperCase()) != -1)
                    data.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns the first index where key occurs in mainStr, or -1. An empty key returns 0, so every
     * app matches a blank search. Example: mainStr "CAMERA" and key "MER" test windows starting at
     * 0 to 3 and return 2.
     */
    private int findStr(String mainStr, String key) {
        if (key.length() == 0) {
            return 0;
        }

        if (mainStr.length() < key.length()) {
            return -1;
        }

        HashMap<String, Integer> table = new HashMap<>();

        table.put(key, 0);
        for (int i = 0; i <= mainStr.length() - key.length(); i++) {
            if (table.containsKey(mainStr.substring(i, i + key.length()))) {
                return i;
            }
        }

        return -1;
    }

    private AppInfo findAppInfo(String pkgName) {
        // Linear scan that returns the first entry with a matching package name.
        for (AppInfo info : appInfoList) {
            if (pkgName.equals(info.getPackageName()))
                return info;
        }

        return null;
    }
}
