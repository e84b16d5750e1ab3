/*
 * Holds one junk entry. Every field is fixed at construction except the check flag, which only
 * setIsCheck changes afterwards. The type code decides what the other fields mean: for app cache
 * entries the package identifies the data and path stays null.
 */
package com.midelin.app.booster.model;

import android.graphics.drawable.Drawable;

/**
 * One junk entry under a group. Types: 0 apk, 1 app cache, 2 log, 3 download, 4 residual. Path is
 * null for app cache entries.
 */
public class ChildItem {
    private final String packageName;
    private final String applicationName;
    private final Drawable applicationIcon;
    private final long cacheSize;
    private final int type;
    private final String path;
    /**
     * The only mutable state, so two lists that share an instance see each other's ticks.
     */
    private boolean isCheck;

    public ChildItem(String packageName, String applicationName, Drawable applicationIcon,
                     long cacheSize, int type, String path, boolean isCheck) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.applicationIcon = applicationIcon;
        this.cacheSize = cacheSize;
        this.type = type;
        this.path = path;
        this.isCheck = isCheck;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Drawable getApplicationIcon() {
        return applicationIcon;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Changes this entry alone; the owning group's own flag is not touched here.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
