/*
 * The list of installed apps is fetched once in the constructor, so later installs or removals are
 * not seen. getInfo returns the first entry whose processName equals the given name, or null. The
 * two-argument constructor uses GET_META_DATA, so its entries also carry the apps' metadata.
 */
package com.midelin.app.booster.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Looks up installed applications by process name.
 */
public class PackageInfo {

    private final List<ApplicationInfo> applicationInfos;

    public PackageInfo(Context context) {
        this.applicationInfos = context.getApplicationContext().getPackageManager()
                .getInstalledApplications(0);
    }

    public PackageInfo(Context context, String pkgname) {
        this.applicationInfos = context.getApplicationContext().getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
    }

    public ApplicationInfo getInfo(String processName) {
        if (processName != null) {
            for (ApplicationInfo info : this.applicationInfos) {
                if (processName.equals(info.processName)) {
                    return info;
                }
            }
        }
        return null;
    }
}
