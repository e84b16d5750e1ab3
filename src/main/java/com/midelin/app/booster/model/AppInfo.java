/*
 * Holds one installed app's package name and display label, both read once at construction, plus
 * mutable state filled in by other code. That state covers selection and user-app flags, app-lock
 * membership, foreground time, launch count and a list of dangerous permissions. It is
 * Serializable, so instances can be written with Java serialization.
 */
package com.midelin.app.booster.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.midelin.app.booster.constant.Constant;

import java.io.Serializable;
import java.util.LinkedList;

public class AppInfo implements Serializable {
    private final String packageName;
    private final String appName;
    /**
     * General selection flag, separate from the two lock flags below.
     */
    private boolean checked;
    private boolean isUserApp;
    /**
     * Whether the app is in the persisted lock list; AppLockManager sorts entries with this flag
     * first.
     */
    private boolean inAppLockList;
    /**
     * Lock state kept only in memory and toggled through AppLockManager, separate from the
     * persisted lock list.
     */
    private boolean toBeLock;
    private long totalTimeInForeground;
    private int appLaunchCount;

    /**
     * Starts empty, so the getter returns a list rather than null unless the setter is given null.
     */
    private LinkedList<Constant.PERMISSION_DANGEROUS> permissionDangerous = new LinkedList<>();

    public AppInfo(final ApplicationInfo applicationInfo, PackageManager packageManager) {
        this.packageName = applicationInfo.packageName;
        // The label is resolved through PackageManager once here and never refreshed.
        this.appName = applicationInfo.loadLabel(packageManager).toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isUserApp() {
        return isUserApp;
    }

    public void setUserApp(boolean userApp) {
        isUserApp = userApp;
    }

    public boolean isInAppLockList() {
        return inAppLockList;
    }

    public void setInAppLockList(boolean inAppLockList) {
        this.inAppLockList = inAppLockList;
    }

    public boolean isToBeLock() {
        return toBeLock;
    }

    public void setToBeLock(boolean toBeLock) {
        this.toBeLock = toBeLock;
    }

    public long getTotalTimeInForeground() {
        return totalTimeInForeground;
    }

    public void setTotalTimeInForeground(long totalTimeInForeground) {
        this.totalTimeInForeground = totalTimeInForeground;
    }

    public int getAppLaunchCount() {
        return appLaunchCount;
    }

    public void setAppLaunchCount(int appLaunchCount) {
        this.appLaunchCount = appLaunchCount;
    }

    public LinkedList<Constant.PERMISSION_DANGEROUS> getPermissionDangerous() {
        // Returns the stored list itself, so changes made by callers show up in this object.
        return permissionDangerous;
    }

    public void setPermissionDangerous(LinkedList<Constant.PERMISSION_DANGEROUS> permissionDangerous) {
        this.permissionDangerous = permissionDangerous;
    }
}
