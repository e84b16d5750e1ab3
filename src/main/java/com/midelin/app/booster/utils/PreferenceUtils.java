/*
 * Keeps the app's settings, timestamps and package lists in the default SharedPreferences through
 * one shared instance, and init must receive a Context before any other call, since every getter
 * and setter goes through the preferences field it sets. Feature timestamps (junk, boost, cooler,
 * saver) are stamped when an action runs. Later they are compared with RemoteConfig intervals to
 * decide whether a result screen, per-package work or a reminder is due. Package lists are stored
 * as Gson JSON of a PackageList wrapper under single keys. The junk progress value comes from
 * ProgressColorUtils, with the band chosen by how long ago the last clean ran.
 */
package com.midelin.app.booster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.midelin.app.booster.constant.Constant;
import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.model.PackageList;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;

public class PreferenceUtils {

    private static final String APP_INSTALL_TIME = "APP_INSTALL_TIME";

    private static final String JUNK_CLEAN_TIME = "JUNK_CLEAN_TIME";
    /**
     * Prefix keys are joined with a package name, so each package gets its own timestamp entry,
     * for example PACKAGE_CACHE_CLEAN_ followed by the package name.
     */
    private static final String PACKAGE_CACHE_CLEAN = "PACKAGE_CACHE_CLEAN_"; // Prefix key

    private static final String PHONE_BOOST_TIME = "PHONE_BOOST_TIME";
    private static final String PACKAGE_BOOST = "PACKAGE_BOOST_"; // Prefix key

    private static final String CPU_COOLER_TIME = "CPU_COOLER_TIME";
    private static final String PACKAGE_COOLER = "PACKAGE_COOLER_"; // Prefix key

    private static final String BATTERY_SAVER_TIME = "BATTERY_SAVER_TIME";
    private static final String PACKAGE_SAVER = "PACKAGE_SAVER_"; // Prefix key

    private static final String USED_NOTIFICATION_CLEAN = "USED_NOTIFICATION_CLEAN";
    private static final String NOTIFICATION_CLEAN_ON = "NOTIFICATION_CLEAN_ON";
    private static final String NOTIFICATION_START_TIME = "NOTIFICATION_START_TIME";
    private static final String NOTIFICATION_STOP_TIME = "NOTIFICATION_STOP_TIME";
    private static final String APP_NOTIFICATION_LIST = "APP_NOTIFICATION_LIST";

    private static final String JUNK_REMIND = "JUNK_REMIND";
    private static final String JUNK_REMIND_TIME = "JUNK_REMIND_TIME";
    private static final String BOOST_REMIND = "BOOST_REMIND";
    private static final String BOOST_REMIND_TIME = "BOOST_REMIND_TIME";
    private static final String COOLER_REMIND = "COOLER_REMIND";
    private static final String COOLER_REMIND_TIME = "COOLER_REMIND_TIME";
    private static final String SAVER_REMIND = "SAVER_REMIND";
    private static final String SAVER_REMIND_TIME = "SAVER_REMIND_TIME";
    private static final String INSTALL_REMIND = "INSTALL_REMIND";
    private static final String UNINSTALL_REMIND = "UNINSTALL_REMIND";

    private static final String APP_LOCK_STATE = "APP_LOCK_STATE";
    private static final String APP_IS_FIRST_LOCK = "APP_IS_FIRST_LOCK";
    private static final String LOCK_IS_HIDE_LINE = "LOCK_IS_HIDE_LINE";
    private static final String LOCK_IMMEDIATELY = "LOCK_IMMEDIATELY";
    private static final String LOCK_SECURITY_ANSWER = "LOCK_SECURITY_ANSWER";
    private static final String TEMP_UNIT = "TEMP_UNIT";

    private static final String APP_LOCK_LIST = "APP_LOCK_LIST";

    private static final String RATE_US_RESULT_TIMES = "RATE_US_RESULT_TIMES";
    private static final String RATE_US = "RATE_US";

    private static final String VIRUS_REAL_TIME_PROTECTION = "VIRUS_REAL_TIME_PROTECTION";
    private static final String VIRUS_UPDATE_DATABASE = "VIRUS_UPDATE_DATABASE";
    private static final String VIRUS_WITHE_LIST = "VIRUS_WITHE_LIST";

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile PreferenceUtils instance = null;

    private Context context;
    private SharedPreferences preferences;
    private Gson gson;


    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static PreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtils.class) {
                if (instance == null) {
                    instance = new PreferenceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call has any effect, because context is set once and later calls skip the
     * block, so a different Context passed later is ignored. Until this runs, preferences and gson
     * are null, and every other method throws NullPointerException.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            gson = new Gson();

            // A stored install time of 0 means none was recorded, so the first initialisation
            // stamps the current time and later launches keep the original value.
            if (getAppInstallTime() == 0) {
                setAppInstallTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so a get
     * right after a put already sees the new value.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private String getString(String key, String defString) {
        return preferences.getString(key, defString);
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Unset long keys read as 0, which the timestamp checks below treat as "never done".
     */
    private long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    private long getLong(String key, long defLong) {
        return preferences.getLong(key, defLong);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    private int getInt(String key, int defInt) {
        return preferences.getInt(key, defInt);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private boolean getBoolean(String key, boolean defBoolean) {
        return preferences.getBoolean(key, defBoolean);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Wipes every key, including the install time; init does not run its block again on this
     * instance, so getAppInstallTime returns 0 afterwards until the process restarts.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    // Open App Guide
    public int getGuideCurrent(String guideKey) {
        // The guide key is supplied by the caller and shares the store with all other keys; a
        // guide never saved reads as index 0.
        return getInt(guideKey);
    }

    public void setGuideCurrent(String guideKey, int index) {
        putInt(guideKey, index);
    }

    /* Public Start ----------------------------------------------------------------------------- */

    public long getAppInstallTime() {
        return getLong(APP_INSTALL_TIME);
    }

    private void setAppInstallTime(long time) {
        putLong(APP_INSTALL_TIME, time);
    }


    /* Junk ------------------------------------------------------------------------------------- */
    public void setJunkCleanTime() {
        putLong(JUNK_CLEAN_TIME, System.currentTimeMillis());
    }

    private long getJunkCleanTime() {
        return getLong(JUNK_CLEAN_TIME);
    }

    /**
     * A clean never recorded reads as 0, so the elapsed value is the whole epoch time and the
     * result is true. The millisecond difference is compared directly with the RemoteConfig value,
     * so that value must be in milliseconds for the check to hold.
     */
    public boolean canJunkCleanShowResult() {
        // Elapsed time since the last clean
        return System.currentTimeMillis() - getJunkCleanTime() > RemoteConfig
                .getMinutes("junk_package_interval");
    }

    public float getJunkProgress() {
        // Elapsed time since the last clean
        long diff = System.currentTimeMillis() - getJunkCleanTime();
        // The red threshold is tested first, so a gap past both thresholds is red: past the red
        // limit gives 70 to 99, past only the yellow limit gives 30 to 69, and otherwise 4 to 29.
        if (diff > RemoteConfig.getHours("junk_red_progress")) {
            // Red
            return ProgressColorUtils.getRedProgress();
        } else {
            if (diff > RemoteConfig.getHours("junk_yellow_progress")) {
                // Yellow
                return ProgressColorUtils.getYellowProgress();
            } else {
                // Green
                return ProgressColorUtils.getGreenProgress();
            }
        }
    }

    public void setPackageCacheClean(String packageName) {
        putLong(PACKAGE_CACHE_CLEAN + packageName, System.currentTimeMillis());
    }

    private void resetPackageCacheClean(String packageName) {
        putLong(PACKAGE_CACHE_CLEAN + packageName, 0L);
    }

    private long getPackageCacheClean(String packageName) {
        return getLong(PACKAGE_CACHE_CLEAN + packageName, 0);
    }

    /**
     * A package with no stamp, or one reset to 0, is always cleanable. Once its stamp is older
     * than the interval, a random roll decides: nextInt(3) == 2 succeeds one time in three and
     * clears the stamp, so the package stays cleanable until setPackageCacheClean stamps it again.
     * The other two times renew the stamp, so the next chance comes only after another full
     * interval. A stamp inside the interval, or a negative one, gives false.
     */
    public boolean canPackageCacheClean(String packageName) {
        long time = getPackageCacheClean(packageName);
        if (time == 0L) {
            return true;
        } else if (time > 0 && System.currentTimeMillis() - time
                > RemoteConfig.getMinutes("junk_package_interval")) {
            if (new Random().nextInt(3) == 2) {
                resetPackageCacheClean(packageName);
                return true;
            } else {
                setPackageCacheClean(packageName);
                return false;
            }
        }
        return false;
    }

    /* Boost ------------------------------------------------------------------------------------ */
    public void setPhoneBoostTime() {
        putLong(PHONE_BOOST_TIME, System.currentTimeMillis());
    }

    private long getPhoneBoostTime() {
        return getLong(PHONE_BOOST_TIME);
    }

    /**
     * Same check as canJunkCleanShowResult against the boost interval key; a boost never recorded
     * gives true.
     */
    public boolean canPhoneBoostShowResult() {
        // Elapsed time since the last boost
        return System.currentTimeMillis() - getPhoneBoostTime() > RemoteConfig
                .getMinutes("boost_package_interval");
    }

    public void setPackageBoost(String packageName) {
        putLong(PACKAGE_BOOST + packageName, System.currentTimeMillis());
    }

    private void resetPackageBoost(String packageName) {
        putLong(PACKAGE_BOOST + packageName, 0L);
    }

    private long getPackageBoost(String packageName) {
        return getLong(PACKAGE_BOOST + packageName, 0);
    }

    /**
     * Same scheme as canPackageCacheClean, but nextInt(4) != 1 succeeds three times in four.
     */
    public boolean canPackageBoost(String packageName) {
        long time = getPackageBoost(packageName);
        if (time == 0L) {
            return true;
        } else if (time > 0 && System.currentTimeMillis() - time
                > RemoteConfig.getMinutes("boost_package_interval")) {
            if (new Random().nextInt(4) != 1) {
                resetPackageBoost(packageName);
                return true;
            } else {
                setPackageBoost(packageName);
                return false;
            }
        }
        return false;
    }

    /* Cooler ----------------------------------------------------------------------------------- */
    public void setCpuCoolerTime() {
        putLong(CPU_COOLER_TIME, System.currentTimeMillis());
    }

    private long getCpuCoolerTime() {
        return getLong(CPU_COOLER_TIME);
    }

    /**
     * Same check as canJunkCleanShowResult against the cooler interval key.
     */
    public boolean canCpuCoolerShowResult() {
        // Elapsed time since the last cooling
        return System.currentTimeMillis() - getCpuCoolerTime() > RemoteConfig
                .getMinutes("cooler_package_interval");
    }

    public void setPackageCooler(String packageName) {
        putLong(PACKAGE_COOLER + packageName, System.currentTimeMillis());
    }

    private void resetPackageCooler(String packageName) {
        putLong(PACKAGE_COOLER + packageName, 0L);
    }

    private long getPackageCooler(String packageName) {
        return getLong(PACKAGE_COOLER + packageName, 0);
    }

    /**
     * Same scheme as canPackageCacheClean, but nextInt(3) != 1 succeeds two times in three.
     */
    public boolean canPackageCooler(String packageName) {
        long time = getPackageCooler(packageName);
        if (time == 0L) {
            return true;
        } else if (time > 0 && System.currentTimeMillis() - time
                > RemoteConfig.getMinutes("cooler_package_interval")) {
            if (new Random().nextInt(3) != 1) {
                resetPackageCooler(packageName);
                return true;
            } else {
                setPackageCooler(packageName);
                return false;
            }
        }
        return false;
    }

    /* Saver ------------------------------------------------------------------------------------ */
    public void setBatterySaverTime() {
        putLong(BATTERY_SAVER_TIME, System.currentTimeMillis());
    }

    private long getBatterySaverTime() {
        return getLong(BATTERY_SAVER_TIME);
    }

    /**
     * Same check as canJunkCleanShowResult against the saver interval key.
     */
    public boolean canBatterySaverShowResult() {
        // Elapsed time since the last battery saving
        return System.currentTimeMillis() - getBatterySaverTime() > RemoteConfig
                .getMinutes("saver_package_interval");
    }

    public void setPackageSaver(String packageName) {
        putLong(PACKAGE_SAVER + packageName, System.currentTimeMillis());
    }

    private void resetPackageSaver(String packageName) {
        putLong(PACKAGE_SAVER + packageName, 0L);
    }

    private long getPackageSaver(String packageName) {
        return getLong(PACKAGE_SAVER + packageName, 0);
    }

    /**
     * Same scheme as canPackageCacheClean, but nextInt(2) != 1 succeeds one time in two.
     */
    public boolean canPackageSaver(String packageName) {
        long time = getPackageSaver(packageName);
        if (time == 0L) {
            return true;
        } else if (time > 0 && System.currentTimeMillis() - time
                > RemoteConfig.getMinutes("saver_package_interval")) {
            if (new Random().nextInt(2) != 1) {
                resetPackageSaver(packageName);
                return true;
            } else {
                setPackageSaver(packageName);
                return false;
            }
        }
        return false;
    }

    /* Notification ----------------------------------------------------------------------------- */
    public void setUsedNotification() {
        putBoolean(USED_NOTIFICATION_CLEAN, true);
    }

    public boolean isUsedNotification() {
        return getBoolean(USED_NOTIFICATION_CLEAN);
    }

    public void setNotificationClean(boolean on) {
        putBoolean(NOTIFICATION_CLEAN_ON, on);
    }

    public boolean canNotificationClean() {
        return getBoolean(NOTIFICATION_CLEAN_ON);
    }

    public int getNotificationStart() {
        // Start and stop are HHMM integers, so 0 here means midnight.
        return getInt(NOTIFICATION_START_TIME, 0);
    }

    public void setNotificationStart(int time) {
        putInt(NOTIFICATION_START_TIME, time);
    }

    public int getNotificationStop() {
        // The default stop of 2400 together with the default start of 0 makes the window cover the
        // whole day until the user sets one.
        return getInt(NOTIFICATION_STOP_TIME, 2400);
    }

    public void setNotificationStop(int time) {
        putInt(NOTIFICATION_STOP_TIME, time);
    }

    public boolean checkNotificationCleanTime() {
        Calendar calendar = Calendar.getInstance();
        // Encodes the current time as HHMM, for example 14:35 becomes 1435, to match the stored
        // start and stop.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int start = getNotificationStart();
        int stop = getNotificationStop();

        // A window that wraps past midnight is unrolled into the next day: start 2200 and stop 600
        // give stop 3000.
        if (stop < start) {
            stop += 2400;
        }
        // Times before start are moved a day later, so 01:30 (130) becomes 2530 and falls inside
        // 2200 to 3000. In a normal window, start 800 and stop 1800, the same shift takes 700 to
        // 3100, which lies outside.
        if (now < start) {
            now += 2400;
        }
        return now >= start && now <= stop;
    }

    public void setAppNotificationList(LinkedList<String> list) {
        putString(APP_NOTIFICATION_LIST, gson.toJson(new PackageList(list)));
    }

    public LinkedList<String> getAppNotificationList() {
        // An unset key makes Gson's fromJson return null, so an empty list is returned instead.
        PackageList packageList = gson.fromJson(getString(APP_NOTIFICATION_LIST), PackageList.class);
        if (packageList != null) {
            return packageList.getList();
        } else {
            return new LinkedList<>();
        }
    }


    /* Reminder --------------------------------------------------------------------------------- */
    public boolean getJunkRemind() {
        // Each reminder switch defaults to on until the user turns it off.
        return getBoolean(JUNK_REMIND, true);
    }

    public void setJunkRemind(boolean remind) {
        putBoolean(JUNK_REMIND, remind);
    }

    public void setJunkReminderTime() {
        putLong(JUNK_REMIND_TIME, System.currentTimeMillis());
    }

    /**
     * With no reminder shown yet, this returns true at once. After that, both the last reminder
     * and the last clean must be older than the interval, so a recent clean holds the reminder
     * back even when the last reminder is old.
     */
    public boolean canJunkReminder() {
        // Reminder interval
        long current = System.currentTimeMillis();
        long interval = RemoteConfig.getHours("junk_reminder_interval");
        long junkReminder = getLong(JUNK_REMIND_TIME);
        if (junkReminder == 0L) {
            return true;
        } else {
            return current - junkReminder > interval && current - getJunkCleanTime() > interval;
        }
    }

    public boolean getBoostRemind() {
        return getBoolean(BOOST_REMIND, true);
    }

    public void setBoostRemind(boolean remind) {
        putBoolean(BOOST_REMIND, remind);
    }

    public void setBoostReminderTime() {
        putLong(BOOST_REMIND_TIME, System.currentTimeMillis());
    }

    /**
     * Same rule as canJunkReminder, measured against the last phone boost.
     */
    public boolean canBoostReminder() {
        // Reminder interval
        long current = System.currentTimeMillis();
        long interval = RemoteConfig.getHours("boost_reminder_interval");
        long boostReminder = getLong(BOOST_REMIND_TIME);
        if (boostReminder == 0L) {
            return true;
        } else {
            return current - boostReminder > interval && current - getPhoneBoostTime() > interval;
        }
    }

    public boolean getCoolerRemind() {
        return getBoolean(COOLER_REMIND, true);
    }

    public void setCoolerRemind(boolean remind) {
        putBoolean(COOLER_REMIND, remind);
    }

    public void setCoolerReminderTime() {
        putLong(COOLER_REMIND_TIME, System.currentTimeMillis());
    }

    /**
     * Unlike the other reminders, the first one needs the cooler to have run at least once,
     * because a zero reminder time returns whether any cooler time is stored. This interval is
     * read with getMinutes, not getHours.
     */
    public boolean canCoolerReminder() {
        // Reminder interval
        long current = System.currentTimeMillis();
        long interval = RemoteConfig.getMinutes("cooler_reminder_interval");
        long coolerReminder = getLong(COOLER_REMIND_TIME);
        if (coolerReminder == 0L) {
            return getCpuCoolerTime() != 0L;
        } else {
            return current - coolerReminder > interval && current - getCpuCoolerTime() > interval;
        }
    }

    public boolean getSaverRemind() {
        return getBoolean(SAVER_REMIND, true);
    }

    public void setSaverRemind(boolean remind) {
        putBoolean(SAVER_REMIND, remind);
    }

    public void setSaverReminderTime() {
        putLong(SAVER_REMIND_TIME, System.currentTimeMillis());
    }

    /**
     * Same rule as canJunkReminder, measured against the last battery saving, with the interval
     * read through getMinutes.
     */
    public boolean canSaverReminder() {
        // Reminder interval
        long current = System.currentTimeMillis();
        long interval = RemoteConfig.getMinutes("saver_reminder_interval");
        long saverReminder = getLong(SAVER_REMIND_TIME);
        if (saverReminder == 0L) {
            return true;
        } else {
            return current - saverReminder > interval && current - getBatterySaverTime() > interval;
        }
    }

    public boolean getInstallRemind() {
        return getBoolean(INSTALL_REMIND, true);
    }

    public void setInstallRemind(boolean remind) {
        putBoolean(INSTALL_REMIND, remind);
    }

    public boolean getUninstallRemind() {
        return getBoolean(UNINSTALL_REMIND, true);
    }

    public void setUninstallRemind(boolean remind) {
        putBoolean(UNINSTALL_REMIND, remind);
    }


    /* Lock ------------------------------------------------------------------------------------- */
    public void setAppLockState(boolean lock) {
        putBoolean(APP_LOCK_STATE, lock);
    }

    public boolean getAppLockState() {
        return getBoolean(APP_LOCK_STATE);
    }

    public void setAppIsFirstLock(boolean lock) {
        putBoolean(APP_IS_FIRST_LOCK, lock);
    }

    public boolean getAppIsFirstLock() {
        // Reads true until setAppIsFirstLock stores a value.
        return getBoolean(APP_IS_FIRST_LOCK, true);
    }

    public void setLockIsHideLine(boolean hide) {
        putBoolean(LOCK_IS_HIDE_LINE, hide);
    }

    public boolean getLockIsHideLine() {
        return getBoolean(LOCK_IS_HIDE_LINE);
    }

    public void setLockImmediately(boolean immediately) {
        putBoolean(LOCK_IMMEDIATELY, immediately);
    }

    public boolean getLockImmediately() {
        // Defaults to true when never set.
        return getBoolean(LOCK_IMMEDIATELY, true);
    }

    public void setLockSecurityAnswer(String answer) {
        putString(LOCK_SECURITY_ANSWER, answer);
    }

    public String getLockSecurityAnswer() {
        return getString(LOCK_SECURITY_ANSWER);
    }

    public void setTempUnit(int unitIndex) {
        putInt(TEMP_UNIT, unitIndex);
    }

    public int getTempUnit() {
        // An unset unit reads as index 0.
        return getInt(TEMP_UNIT);
    }

    public void setAppLockList(LinkedList<String> list) {
        putString(APP_LOCK_LIST, gson.toJson(new PackageList(list)));
    }

    public LinkedList<String> getAppLockList() {
        // The saved list is used whenever one has been stored; with nothing stored, fromJson
        // returns null.
        PackageList packageList = gson.fromJson(getString(APP_LOCK_LIST), PackageList.class);
        if (packageList != null) {
            return packageList.getList();
        } else {
            // The list starts from the packages in Constant.APP_LOCK_PACKAGE until one is saved.
            return new LinkedList<>(Arrays.asList(Constant.APP_LOCK_PACKAGE));
        }
    }

    /* Rate Us ---------------------------------------------------------------------------------- */
    public boolean canShowRateUs() {
        // Calling this has a side effect: while the user has not rated and GUIDE_MAIN has reached
        // index 10, each call adds one to the stored counter, so calling it twice for one result
        // counts twice. With rate_after_guide_times 3 and rate_result_times 5, counts 3, 5, 10, 15
        // and so on return true. After setRateUs, it returns false without counting until the
        // preferences are cleared.
        if (!getBoolean(RATE_US)) {
            int current = getGuideCurrent("GUIDE_MAIN");
            if (current >= 10) {
                int resultNum = getInt(RATE_US_RESULT_TIMES);
                resultNum++;
                putInt(RATE_US_RESULT_TIMES, resultNum);
                return resultNum == RemoteConfig.getLong("rate_after_guide_times")
                        || resultNum % RemoteConfig.getLong("rate_result_times") == 0L;
            }
        }
        return false;
    }

    public void setRateUs() {
        putBoolean(RATE_US, true);
    }

    /* VIRUS ------------------------------------------------------------------------------------ */
    public void setRealTimeProtection(boolean useProtection) {
        putBoolean(VIRUS_REAL_TIME_PROTECTION, useProtection);
    }

    public boolean getRealTimeProtection() {
        // Real-time protection and database updates both default to on.
        return getBoolean(VIRUS_REAL_TIME_PROTECTION, true);
    }

    public void setUpdateDatabase(boolean update) {
        putBoolean(VIRUS_UPDATE_DATABASE, update);
    }

    public boolean getUpdateDatabase() {
        return getBoolean(VIRUS_UPDATE_DATABASE, true);
    }

    public void setVirusWhiteList(LinkedList<String> list) {
        putString(VIRUS_WITHE_LIST, gson.toJson(new PackageList(list)));
    }

    public LinkedList<String> getVirusWhiteList() {
        PackageList packageList = gson.fromJson(getString(VIRUS_WITHE_LIST), PackageList.class);
        if (packageList != null) {
            return packageList.getList();
        } else {
            return new LinkedList<>();
        }
    }

    public void addPackageToVirusWhiteList(String packageName) {
        // Reads the whole list, appends the package and writes the list back; a package already
        // present leaves the stored list untouched, so entries stay unique.
        LinkedList<String> list = getVirusWhiteList();
        if (!list.contains(packageName)) {
            list.add(packageName);
            setVirusWhiteList(list);
        }
    }

}
