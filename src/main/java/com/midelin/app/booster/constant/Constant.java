/*
 * Fixed lookup data with no logic beyond getters: an enum that pairs each dangerous permission
 * group with a label resource and its manifest permission strings, and two arrays of package
 * names. Callers read the arrays and the enum's arrays directly, and get the same array objects
 * every time. So a caller that writes into one changes it for every other reader in the process.
 */
package com.midelin.app.booster.constant;

import android.Manifest;

import com.midelin.app.booster.R;

/**
 * Fixed tables shared by the scan, notification and lock features.
 */
public class Constant {

    /**
     * The dangerous permission groups an app can request. Each group carries its label and the
     * manifest permissions that belong to it; the virus scan maps an app's requested permissions
     * to these groups and the app info dialog lists them.
     */
    public enum PERMISSION_DANGEROUS {
        /**
         * Each permission string appears in exactly one constant, so a lookup from a requested
         * permission to its group finds at most one group.
         */
        CALENDAR(R.string.permission_group_calendar,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR),
        CAMERA(R.string.permission_group_camera,
                Manifest.permission.CAMERA),
        CONTACTS(R.string.permission_group_contacts,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS),
        LOCATION(R.string.permission_group_location,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION),
        MICROPHONE(R.string.permission_group_microphone,
                Manifest.permission.RECORD_AUDIO),
        PHONE(R.string.permission_group_phone,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.USE_SIP),
        /**
         * The call log permissions form their own group apart from PHONE, so an app asking for
         * both counts as two groups.
         */
        CALL_LOG(R.string.permission_group_call_log,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS),
        SENSORS(R.string.permission_group_sensors,
                Manifest.permission.BODY_SENSORS),
        SMS(R.string.permission_group_sms,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS),
        STORAGE(R.string.permission_group_storage,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /**
         * A string resource id, which must be resolved through a Context before it is shown.
         */
        private final int titleId;
        /**
         * Holds the varargs array as given, in the order the permissions are written above.
         */
        private final String[] permissions;

        /**
         * Enum constructors run once per constant when the enum class loads, so these arrays are
         * built a single time.
         */
        PERMISSION_DANGEROUS(int titleId, String... permissions) {
            this.titleId = titleId;
            this.permissions = permissions;
        }

        // String resource with the group's label
        public int getTitleId() {
            return titleId;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getPermissions() {
            return permissions;
        }
    }

    /**
     * Messenger apps, listed first in the notification clean settings.
     */
    public static final String[] SOCIAL_APP_PACKAGE = {
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.facebook.mlite",
            "com.instagram.android",
            "org.telegram.messenger",
            "org.thoughtcrime.securesms",
            "com.viber.voip",
            "jp.naver.line.android",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.kakao.talk",
            "com.skype.raider",
            "com.snapchat.android",
            "com.twitter.android",
            "com.discord",
            "com.imo.android.imoim",
            "com.google.android.apps.messaging",
            "com.android.mms",
            "com.samsung.android.messaging"
    };

    /**
     * Apps locked by default until the user saves a lock list of their own.
     */
    public static final String[] APP_LOCK_PACKAGE = {
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.instagram.android",
            "org.telegram.messenger",
            "com.google.android.gm",
            "com.google.android.apps.photos",
            "com.google.android.apps.messaging",
            "com.android.mms",
            "com.android.gallery3d",
            "com.android.contacts",
            "com.android.settings",
            "com.android.vending"
    };
}
