package com.midelin.app.booster.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size formatting and file size helpers. Sizes are bytes and use binary units (1 KB = 1024 B).
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Number and unit with a space, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
     */
    public static String formatSize(long size) {
        String[] parts = splitSize(size);
        return parts[0] + " " + parts[1];
    }

    /**
     * Puts the number into valueView and the unit into unitView, e.g. 52428800 gives "50.0" and
     * "MB".
     */
    public static void formatSize(long size, TextView valueView, TextView unitView) {
        String[] parts = splitSize(size);
        valueView.setText(parts[0]);
        unitView.setText(parts[1]);
    }

    /**
     * Size of the package's installed APK files (base and splits), formatted like formatSize; "0 B"
     * when the package is not installed.
     */
    public static String getApkSize(Context context, String packageName) {
        long size = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo.sourceDir != null) {
                size += new File(applicationInfo.sourceDir).length();
            }
            if (applicationInfo.splitSourceDirs != null) {
                for (String splitDir : applicationInfo.splitSourceDirs) {
                    size += new File(splitDir).length();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return formatSize(size);
    }

    /**
     * Picks the largest unit that keeps the number at 1 or more. Bytes have no decimals; the other
     * units keep one, e.g. 1073741824 gives {"1.0", "GB"}.
     */
    private static String[] splitSize(long size) {
        if (size <= 0) {
            return new String[]{"0", UNITS[0]};
        }
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat decimalFormat = new DecimalFormat(unit == 0 ? "0" : "0.0");
        return new String[]{decimalFormat.format(value), UNITS[unit]};
    }
}
