/*
 * Static helpers for an Android app: locale-specific string lookup, keyboard hiding, MD5 hex
 * digests, foreground and package checks, a background colour animation, time, date and
 * notification-time formatting, order-keeping de-duplication, app icon loading with a bundled
 * fallback, cached total RAM read from /proc/meminfo, and px/dp conversion. The methods work on
 * their own, except that both icon loaders go through loadApplicationInfo and getTotalRAM keeps
 * its result in a static field.
 */
package com.midelin.app.booster.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.constant.Constant;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

    public static String getStringByLocalPlus17(Context context, int id, String cLocale) {
        // The configuration is copied so that setting the locale leaves the caller's context
        // unchanged; only the derived configuration context resolves the string in cLocale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(cLocale));
        return context.createConfigurationContext(configuration).getResources().getString(id);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            // Hiding the keyboard needs the window token of a focused view; with no focused view
            // the method does nothing.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        }

    }

    /**
     * Returns the 128-bit MD5 of the string's default-charset bytes as 32 lowercase hex digits.
     */
    public static String md5(String code) {
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //Update input string in message digest
            digest.update(code.getBytes());
            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();
            // sign-magnitude representation of byte array
            BigInteger signum = new BigInteger(1, messageDigest);
            // toString(16) drops leading zeros, so a digest that starts with byte 0x0f gives only
            // 31 digits and the loop below restores the length.
            StringBuilder hexString = new StringBuilder(signum.toString(16));
            // Pad with leading zeros
            while (hexString.length() < 32) {
                hexString.insert(0, "0");
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e1) {
            // The checked exception is rethrown unchecked so that callers need no try block.
            throw new RuntimeException(e1);
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The process name must equal the package name exactly, so only the app's default
            // process counts and not processes named with a colon suffix.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any direction other than LTR returns false.
     */
    public static boolean isLTR() {
        int directionality = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        return directionality == View.LAYOUT_DIRECTION_LTR;
    }

    public static boolean isUserApp(ApplicationInfo applicationInfo) {
        // A user app has neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP set, so a preinstalled
        // app that has received an update still counts as a system app.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
    }

    public static boolean isSocialApp(String packageName) {
        // The match ignores case, and a null packageName matches nothing because equalsIgnoreCase
        // returns false for null.
        for (String socialPackageName : Constant.SOCIAL_APP_PACKAGE) {
            if (socialPackageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void animationTransColor(int colorFrom, int colorTo, long timeAnim, View view) {
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(colorFrom, colorTo);
        // ArgbEvaluator blends the alpha, red, green and blue channels separately; plain int
        // interpolation between two packed colours would pass through unrelated colours.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(animator -> {
            // Each frame writes the blended colour as the view's background, and the listener
            // keeps the view referenced until the animation ends.
            view.setBackgroundColor((Integer) animator.getAnimatedValue());
        });
        colorAnimation.setDuration(timeAnim);
        colorAnimation.start();
    }

    public static String formatTime(long tempT) {
        DecimalFormat formatFloat = new DecimalFormat("0.0");
        // Zero or negative durations give an empty string. Otherwise the unit is chosen by size
        // with one decimal place: 1500 gives "1.5 s", 90000 gives "1.5m" and 5400000 gives "1.5
        // h".
        if (tempT <= 0)
            return "";

        else if (tempT < 1000)
            return tempT + " ms";
        else if (tempT < 1000 * 60)
            return formatFloat.format(tempT / 1000f) + " s";
        else if (tempT < 1000 * 60 * 60)
            return formatFloat.format(tempT / 1000f / 60f) + "m";
        else return formatFloat.format(tempT / 1000f / 60f / 60f) + " h";
    }

    /**
     * Keeps the first occurrence of each element by equals/hashCode and keeps the order, so [a, b,
     * a, c] becomes [a, b, c]; the input list is only iterated, not changed.
     */
    public static List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    public static String longToDate(long longFromDate) {

        // The date is formatted as day/month/year in the device's default time zone, so the same
        // millis can give different days on different devices.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(longFromDate));
    }

    public static Drawable loadDrawableIcon(Context context, String pkgName) {
        ApplicationInfo applicationInfo = loadApplicationInfo(context, pkgName);
        if (applicationInfo != null) {
            return applicationInfo.loadIcon(context.getPackageManager());
        }
        // Falls back to the bundled ic_junk_apk drawable when the package's info can't be loaded.
        return ContextCompat.getDrawable(context, R.drawable.ic_junk_apk);
    }

    public static Bitmap loadBitmapIcon(Context context, String pkgName) {
        ApplicationInfo applicationInfo = loadApplicationInfo(context, pkgName);
        if (applicationInfo != null) {
            return ImageUtils.drawableToBitmap(context, applicationInfo.loadIcon(context.getPackageManager()));
        }
        // Uses the same lookup as loadDrawableIcon, and ImageUtils converts both the app icon and
        // the fallback to a Bitmap.
        return ImageUtils.drawableToBitmap(context, ContextCompat.getDrawable(context, R.drawable.ic_junk_apk));
    }

    public static ApplicationInfo loadApplicationInfo(Context context, String pkgName) {
        ApplicationInfo applicationInfo = null;
        try {
            // Any failure, such as a package that isn't installed, is logged and turned into null,
            // which the icon loaders use to choose their fallback.
            applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    public static String formatNotificationStart(int timeStart) {
        // timeStart packs the time as hour*100+minute, so 930 gives "09:30" and 2205 gives
        // "22:05"; formatNotificationEnd uses the same rule.
        int hour = timeStart / 100;
        int minute = timeStart % 100;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    public static String formatNotificationEnd(int timeEnd) {
        int hour = timeEnd / 100;
        int minute = timeEnd % 100;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * Cached total RAM in bytes. 0 means not read yet, so a failed read leaves it at 0 and the
     * next call tries again.
     */
    private static long totalRam = 0;

    public static long getTotalRAM() {
        if (totalRam == 0) {
            long ram = 0;
            try {
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                // First line is MemTotal in kB; keep the last number found on it
                String load = reader.readLine();
                Pattern pattern = Pattern.compile("(\\d+)");
                Matcher matcher = pattern.matcher(load);

                String output = "";
                while (matcher.find()) {
                    output = matcher.group(1);
                }
                reader.close();
                ram = Integer.valueOf(output).intValue();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Converts kB to bytes: 4000000 kB gives 4096000000 bytes, which fits because ram is a
            // long.
            totalRam = ram * 1024;
        }
        return totalRam;
    }

    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest dp: 45 px at density 2.0 gives 22.5 + 0.5, which
        // becomes 23.
        return (int) (pxValue / density + 0.5F);
    }

    public static int dip2px(Context context, int value) {
        // The result is truncated rather than rounded: 15 dp at density 1.5 gives 22 px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
