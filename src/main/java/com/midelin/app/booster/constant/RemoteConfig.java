/*
 * Holds the string keys of remote configuration values, with static readers that fetch a value by
 * key through FirebaseManager. The keys cover ad timing, rating prompts, package and reminder
 * intervals, the cooler temperature, junk progress thresholds, quiet-time windows and scan
 * conditions. The three time helpers multiply the fetched long into milliseconds, while getLong
 * and getBoolean return it unchanged. Every call fetches again; nothing is cached in this class.
 */
package com.midelin.app.booster.constant;

import com.midelin.app.booster.firebase.FirebaseManager;

public class RemoteConfig {
    // 版本
    public static final String VERSION_CODE = "version_code";

    // 广告
    public static final String INTERSTITIAL_AD_INTERVAL = "interstitial_ad_interval";
    public static final String OPEN_AD_LEAVE_INTERVAL = "open_ad_leave_interval";

    // 评分
    public static final String RATE_RESULT_TIMES = "rate_result_times";
    public static final String RATE_AFTER_GUIDE_TIMES = "rate_after_guide_times";

    /**
     * Interval keys for each feature; the unit a caller gets depends on whether it reads them
     * through getHours, getMinutes, getSeconds or getLong.
     */
    public static final String JUNK_PACKAGE_INTERVAL = "junk_package_interval";
    public static final String BOOST_PACKAGE_INTERVAL = "boost_package_interval";
    public static final String SAVER_PACKAGE_INTERVAL = "saver_package_interval";
    public static final String COOLER_PACKAGE_INTERVAL = "cooler_package_interval";

    // 普通通知栏提醒
    public static final String JUNK_REMINDER_INTERVAL = "junk_reminder_interval";
    public static final String BOOST_REMINDER_INTERVAL = "boost_reminder_interval";
    public static final String SAVER_REMINDER_INTERVAL = "saver_reminder_interval";
    public static final String COOLER_REMINDER_INTERVAL = "cooler_reminder_interval";

    public static final String COOLER_REMINDER_TEMP = "cooler_reminder_temp";
    public static final String JUNK_RED_PROGRESS = "junk_red_progress";
    public static final String JUNK_YELLOW_PROGRESS = "junk_yellow_progress";

    // 防打扰
    public static final String BOOST_REMINDER_TIME_ZONE_BEGIN = "boost_reminder_time_zone_begin";
    public static final String BOOST_REMINDER_TIME_ZONE_END = "boost_reminder_time_zone_end";
    public static final String BOOST_REMINDER_SCREEN_DEMAND = "boost_reminder_screen_demand";

    public static final String JUNK_REMINDER_TIME_ZONE_BEGIN = "junk_reminder_time_zone_begin";
    public static final String JUNK_REMINDER_TIME_ZONE_END = "junk_reminder_time_zone_end";
    public static final String JUNK_REMINDER_SCREEN_DEMAND = "junk_reminder_screen_demand";

    // 扫描条件
    public static final String BOOST_QUERY_START = "boost_query_start";
    public static final String SAVER_QUERY_START = "saver_query_start";
    public static final String COOLER_QUERY_START = "cooler_query_start";

    public static final String BOOST_QUERY_USE_TIME_GREATER_THAN = "boost_query_use_time_greater_than";
    public static final String SAVER_QUERY_USE_TIME_GREATER_THAN = "saver_query_use_time_greater_than";
    public static final String COOLER_QUERY_USE_TIME_LESS_THAN = "cooler_query_use_time_less_than";

    // 获取配置的间隔时间（毫秒）
    public static long getHours(String defaultKey) {
        // The parameter is the key to fetch, one of the constants above. Hours become
        // milliseconds: 2 gives 2 × 1000 × 60 × 60 = 7,200,000. Every factor is long, so the
        // product uses long arithmetic and wraps silently past Long.MAX_VALUE.
        return FirebaseManager
                .getInstance()
                .fetchLong(defaultKey)
                * 1000L
                * 60L
                * 60L;
    }
    public static long getMinutes(String defaultKey) {
        // Minutes become milliseconds: 30 gives 30 × 1000 × 60 = 1,800,000.
        return FirebaseManager
                .getInstance()
                .fetchLong(defaultKey)
                * 1000L
                * 60L;
    }
    public static long getSeconds(String defaultKey) {
        // Seconds become milliseconds: 5 gives 5000.
        return FirebaseManager
                .getInstance()
                .fetchLong(defaultKey)
                * 1000L;
    }

    public static long getLong(String defaultKey) {
        // Returns the raw value with no unit conversion; the caller decides what the number means.
        return FirebaseManager
                .getInstance()
                .fetchLong(defaultKey);
    }

    public static boolean getBoolean(String defaultKey) {
        // Reads the key as a boolean through fetchBoolean.
        return FirebaseManager
                .getInstance()
                .fetchBoolean(defaultKey);
    }
}
