/*
 * Builds and posts the app's notifications through one lazily created shared instance.
 * createAppLockNotification puts a service in the foreground and removes the notification 300 ms
 * later. postNotificationSpam shows a custom view with up to ten app icons and a total message
 * count. showNotificationJunk, showNotificationBoost, showNotificationCooler and
 * showNotificationSaver each post a reminder layout on a high-importance channel of their own and
 * report the display to FirebaseManager. Each clickable control is wired through
 * onButtonNotificationClick, which broadcasts ACTION_NOTIFICATION_BUTTON_CLICK carrying the
 * clicked view id, so the receiver tells buttons apart by that id.
 */
package com.midelin.app.booster.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.NotificationInfo;
import com.midelin.app.booster.screen.AppLock;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationUtils {
    /**
     * Channel shared by the app-lock notification and, before Android O where channels are
     * ignored, by the message-count notification.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "20021";
    /**
     * Each notification kind has its own id, so posting or cancelling one leaves the others alone.
     * The reminder channels reuse these ids as strings, for example "10003" for junk.
     */
    public static final int NOTIFICATION_ID_REMOTE_VIEW = 10000;
    public static final int NOTIFICATION_ID_CLEAN = 10001;
    public static final int NOTIFICATION_ID_PHONE_BOOST = 10002;
    public static final int NOTIFICATION_ID_JUNK_FILE = 10003;
    public static final int NOTIFICATION_ID_INSTALL = 10004;
    public static final int NOTIFICATION_ID_UNINSTALL = 10005;
    public static final int NOTIFICATION_ID_APP_LOCK = 10006;
    public static final int NOTIFICATION_ID_CPU_COOLER = 10007;
    public static final int NOTIFICATION_ID_BATTERY_SAVER = 10008;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NotificationUtils instance;

    /**
     * Action and extra key of the broadcast sent when a notification control is clicked; the extra
     * holds the clicked view's resource id.
     */
    public static final String ACTION_NOTIFICATION_BUTTON_CLICK = "ACTION_NOTIFICATION_BUTTON_CLICK";
    public static final String EXTRA_BUTTON_CLICKED = "EXTRA_BUTTON_CLICKED";


    public static NotificationUtils getInstance() {
        if (instance == null) {
            synchronized (NotificationUtils.class) {
                if (instance == null) {
                    instance = new NotificationUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's
     * looper. Tapping the notification opens the AppLock screen.
     */
    public void createAppLockNotification(Service service) {
        Intent notificationIntent = new Intent(service, AppLock.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 112 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 112, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, service.getString(R.string.app_background_task), NotificationManager.IMPORTANCE_LOW);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(service);

        builder.setSmallIcon(R.drawable.ic_remote_small);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        builder.setContentText(service.getString(R.string.app_running_background))
                .setAutoCancel(false)
                .setContentIntent(pendingIntent);

        // A failure to enter the foreground is printed and otherwise ignored, and the delayed
        // removal below still runs.
        try {
            service.startForeground(NOTIFICATION_ID_APP_LOCK, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 300 ms after posting, the channel is deleted on Android O and up and the notification is
        // cancelled, so it shows only briefly.
        new Handler().postDelayed(() -> {
            if (notificationManager != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
                    }
                    notificationManager.cancel(NOTIFICATION_ID_APP_LOCK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 300);
    }

    /**
     * Cancels by id only; there is no stopForeground call and the channel is left as it is.
     */
    public void cancelAppLockNotification(Service service) {
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID_APP_LOCK);
        }
    }

    /**
     * Uses the application context, so no activity is needed. On Android O and up the channel id
     * is the app_name string, so a translated app name gives a different channel id.
     */
    public void postNotificationSpam(List<NotificationInfo> notificationInfoList) {
        Context context = MyApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.app_name), "message", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        }
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.remote_notification_clean);
        // Icons are set before the count and click target, and list order decides which ten icons
        // appear.
        setAppIcons(context, collapsedView, notificationInfoList);
        collapsedView.setImageViewResource(R.id.iv_remote_notification, R.drawable.ic_home_notification_clean);
        collapsedView.setTextViewText(R.id.tv_count, getTotalCount(notificationInfoList));
        // A tap anywhere on the root view broadcasts the root's own id.
        collapsedView.setOnClickPendingIntent(R.id.remote_notification_clean, onButtonNotificationClick(context, R.id.remote_notification_clean));
        notificationBuilder.setContent(collapsedView);
        notificationBuilder.setSmallIcon(R.drawable.ic_home_notification_clean);
        notificationBuilder.setAutoCancel(true);
        if (notificationManager != null) {
            // Every call posts under NOTIFICATION_ID_CLEAN, so a new list replaces the previous
            // notification rather than adding another.
            notificationManager.notify(NOTIFICATION_ID_CLEAN, notificationBuilder.build());
        }
    }

    public void cancelNotification(int notifyId) {
        Context context = MyApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
    }

    /**
     * The button id doubles as the request code. PendingIntents that differ only in extras count
     * as the same, so distinct codes stop buttons from sharing one intent and one
     * EXTRA_BUTTON_CLICKED value. Two controls with the same id would share one PendingIntent.
     */
    public PendingIntent onButtonNotificationClick(Context context, int buttonID) {
        Intent intent = new Intent(ACTION_NOTIFICATION_BUTTON_CLICK);
        intent.putExtra(EXTRA_BUTTON_CLICKED, buttonID);
        return PendingIntent.getBroadcast(context, buttonID, intent, 0);
    }

    /**
     * Under a minute, or a preTime in the future, gives just_now_time. Under an hour gives whole
     * minutes, so 150000 ms gives "2 " plus minute_ago. Under 24 hours gives the clock time of
     * preTime even when that was the previous day, such as 20 hours ago. Anything older gives its
     * date.
     */
    public String getDistanceTime(Context context, long preTime) {
        long current = Calendar.getInstance().getTimeInMillis();

        long distance = current - preTime;
        if (distance < DateUtils.HOUR_IN_MILLIS) {
            if (distance < DateUtils.MINUTE_IN_MILLIS) {
                return context.getString(R.string.just_now_time);
            }

            return (int) (distance / DateUtils.MINUTE_IN_MILLIS) + " " + context.getString(R.string.minute_ago);
        }

        if (distance < DateUtils.DAY_IN_MILLIS) {
            // SimpleDateFormat uses the default locale and time zone, and
            // LocalizationUtils.updateResources replaces that default locale.
            return new SimpleDateFormat("HH:mm").format(new Date(preTime));
        }

        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(preTime));
    }

    /**
     * Sums getMsgCount over all entries; an empty list gives "0".
     */
    private String getTotalCount(List<NotificationInfo> notificationInfoList) {
        int count = 0;
        for (NotificationInfo info : notificationInfoList)
            count = count + info.getMsgCount();

        return String.valueOf(count);
    }

    /**
     * The ten slots iv_icon_0 to iv_icon_9 are found by name through getIdentifier. Slot i shows
     * bitmap i, slots past the end of the list are hidden, and entries beyond the tenth are not
     * shown.
     */
    private void setAppIcons(Context context, RemoteViews view, List<NotificationInfo> notificationInfoList) {
        List<Bitmap> bitmapList = getBitmapIcon(context, notificationInfoList);

        Resources resources = context.getResources();
        for (int i = 0; i < 10; i++) {
            String idName = "iv_icon_" + i;
            int idView = resources.getIdentifier(idName, "id", context.getPackageName());
            if (i < bitmapList.size()) {
                view.setViewVisibility(idView, View.VISIBLE);
                view.setImageViewBitmap(idView, bitmapList.get(i));
            } else {
                view.setViewVisibility(idView, View.GONE);
            }
        }
    }

    /**
     * Loads one icon per entry in list order, including entries past the tenth that setAppIcons
     * never shows.
     */
    private List<Bitmap> getBitmapIcon(Context context, List<NotificationInfo> notificationInfoList) {
        List<Bitmap> bitmapList = new ArrayList<>();

        for (NotificationInfo info : notificationInfoList)
            bitmapList.add(SystemUtils.loadBitmapIcon(context, info.getPackageName()));

        return bitmapList;
    }

    /**
     * Junk reminder with a clean button and a close button, each broadcasting its own view id.
     * setAutoCancel(false) is set, and the channel is named after the app.
     */
    public void showNotificationJunk(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_junk_reminder);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_remote_clean);
        remoteViews.setImageViewResource(R.id.iv_junk_close, R.drawable.ic_close_dark);
        remoteViews.setOnClickPendingIntent(R.id.tv_clean, onButtonNotificationClick(context, R.id.tv_clean));
        remoteViews.setOnClickPendingIntent(R.id.iv_junk_close, onButtonNotificationClick(context, R.id.iv_junk_close));

        // The channel id is the notification id as a string, so each reminder kind gets its own
        // channel that the user can silence separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID_JUNK_FILE + "", name, importance);
            notificationManager.createNotificationChannel(channel);
        }
        // This channel id has to match the one created above, because on Android O and up a
        // notification on a channel that does not exist is not shown.
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_ID_JUNK_FILE + "")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_remote_clean)
                .setAutoCancel(false).build();

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_JUNK_FILE, notification);
        }

        // After posting, each reminder reports "Show" to its own FirebaseManager method.
        FirebaseManager.getInstance().junkReminder("Show");
    }

    /**
     * Same structure as showNotificationJunk, with the boost layout, channel and id 10002, and
     * buttons tv_boost and iv_boost_close.
     */
    public void showNotificationBoost(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_boost_reminder);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_remote_boost);
        remoteViews.setImageViewResource(R.id.iv_boost_close, R.drawable.ic_close_dark);
        remoteViews.setOnClickPendingIntent(R.id.tv_boost, onButtonNotificationClick(context, R.id.tv_boost));
        remoteViews.setOnClickPendingIntent(R.id.iv_boost_close, onButtonNotificationClick(context, R.id.iv_boost_close));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID_PHONE_BOOST + "", name, importance);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_ID_PHONE_BOOST + "")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_remote_boost)
                .setAutoCancel(false)
                .build();

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID_PHONE_BOOST, notification);

        FirebaseManager.getInstance().boostReminder("Show");
    }

    /**
     * memRate scales a base temperature; e.g. 0.5 gives 80 x 0.5 x 1.25 = 50.0°C, and 50 x 9 / 5 +
     * 32 = 122.0°F.
     */
    public void showNotificationCooler(Context context, float memRate) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_cooler_reminder);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_remote_cooler);
        remoteViews.setImageViewResource(R.id.iv_cooler_close, R.drawable.ic_close_dark);
        remoteViews.setOnClickPendingIntent(R.id.tv_cool, onButtonNotificationClick(context, R.id.tv_cool));
        remoteViews.setOnClickPendingIntent(R.id.iv_cooler_close, onButtonNotificationClick(context, R.id.iv_cooler_close));
        // One decimal place, so memRate 1.0 gives 100.0°C or 212.0°F.
        final DecimalFormat df = new DecimalFormat("0.0");
        // 0 = Celsius, otherwise Fahrenheit
        if (PreferenceUtils.getInstance().getTempUnit() == 0) {
            remoteViews.setTextViewText(R.id.tv_temp, df.format(80 * memRate * 1.25f) + "°C");
        } else {
            remoteViews.setTextViewText(R.id.tv_temp, df.format(80 * memRate * 1.25f * 9 / 5 + 32) + "°F");
        }


        // Channel "10007" is separate from the other reminders, so cooler reminders can be
        // silenced on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID_CPU_COOLER + "", name, importance);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_ID_CPU_COOLER + "")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_remote_cooler)
                .setAutoCancel(false).build();

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_CPU_COOLER, notification);
        }

        FirebaseManager.getInstance().coolerReminder("Show");
    }

    /**
     * Battery-saver reminder built like the others, on channel and id 10008, with tv_save and
     * iv_saver_close broadcasting their clicks.
     */
    public void showNotificationSaver(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_saver_reminder);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ic_remote_saver);
        remoteViews.setImageViewResource(R.id.iv_saver_close, R.drawable.ic_close_dark);
        remoteViews.setOnClickPendingIntent(R.id.tv_save, onButtonNotificationClick(context, R.id.tv_save));
        remoteViews.setOnClickPendingIntent(R.id.iv_saver_close, onButtonNotificationClick(context, R.id.iv_saver_close));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID_BATTERY_SAVER + "", name, importance);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_ID_BATTERY_SAVER + "")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_remote_saver)
                .setAutoCancel(false).build();

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_BATTERY_SAVER, notification);
        }

        FirebaseManager.getInstance().saverReminder("Show");
    }
}
