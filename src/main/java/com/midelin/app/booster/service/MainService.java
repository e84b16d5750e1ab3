/*
 * Runs a sticky background service that keeps an ongoing notification with a row of shortcut
 * buttons, registers battery, package and screen receivers, and starts LockService when app lock
 * is enabled. onCreate starts LockService, then the first onStartCommand that finds no static
 * instance stores this one, creates the channel and calls updateNotification. Building the
 * notification registers the click receiver for ACTION_NOTIFICATION_BUTTON_CLICK broadcasts. That
 * receiver reads the clicked view id and maps it to a screen number for MainActivity, and for
 * reminder buttons also cancels that reminder notification. onDestroy undoes every registration,
 * clears the instance and may schedule a restart.
 */
package com.midelin.app.booster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.receiver.BatteryReceiver;
import com.midelin.app.booster.receiver.PackageReceiver;
import com.midelin.app.booster.receiver.ScreenReceiver;
import com.midelin.app.booster.utils.AlarmUtils;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

public class MainService extends Service {

    /**
     * Starts true and is set false only by the onStartCommand call that finds no stored instance,
     * so onDestroy schedules a restart only when this object never became the instance.
     */
    private boolean restartService = true;

    private BatteryReceiver batteryReceiver;
    private PackageReceiver packageReceiver;
    private ScreenReceiver screenReceiver;

    /**
     * Null until the first onStartCommand stores this service, and set back to null in onDestroy.
     */
    private static MainService instance;
    public static MainService getInstance() {
        return instance;
    }

    private static void setInstance(MainService service) {
        instance = service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LockService is started only when the saved app-lock state is on; otherwise this service
        // runs without it.
        if (PreferenceUtils.getInstance().getAppLockState()) {
            BackgroundServiceManager.getInstance().startService(this, LockService.class);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command builds the notification, so repeated starts do not re-run
        // startForeground or re-register the click receiver.
        if (getInstance() == null) {
            restartService = false;
            setInstance(this);
            createNotificationChannel(this);
            updateNotification();
        }
        // Each receiver is created and registered only while its field is null, so extra start
        // commands register each one once.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            batteryReceiver.register(this);
        }
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
            packageReceiver.register(this);
        }
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            screenReceiver.register(this);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id "10000" must match the id passed to NotificationCompat.Builder below.
            // Creating a channel that already exists with that id does not add a second one.
            NotificationChannel notificationChannel = new NotificationChannel("10000", channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void updateNotification() {
        try {
            // The id identifies the ongoing notification. Any failure is only logged, so the
            // service keeps running without foreground status.
            startForeground(NotificationUtils.NOTIFICATION_ID_REMOTE_VIEW, createNotificationRemoteView(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Notification createNotificationRemoteView(Context context){
        // Each shortcut view gets a PendingIntent from NotificationUtils built with that view's
        // id. The receiver below switches on that same id, read from EXTRA_BUTTON_CLICKED.
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.remote_main);
        notificationView.setOnClickPendingIntent(
                R.id.layout_remote_home, NotificationUtils.getInstance().onButtonNotificationClick(context, R.id.layout_remote_home));
        notificationView.setOnClickPendingIntent(
                R.id.layout_remote_clean, NotificationUtils.getInstance().onButtonNotificationClick(context, R.id.layout_remote_clean));
        notificationView.setOnClickPendingIntent(
                R.id.layout_remote_boost, NotificationUtils.getInstance().onButtonNotificationClick(context, R.id.layout_remote_boost));
        notificationView.setOnClickPendingIntent(
                R.id.layout_remote_cooler, NotificationUtils.getInstance().onButtonNotificationClick(context, R.id.layout_remote_cooler));
        notificationView.setOnClickPendingIntent(
                R.id.layout_remote_battery, NotificationUtils.getInstance().onButtonNotificationClick(context, R.id.layout_remote_battery));
        notificationView.setImageViewResource(R.id.iv_remote_home, R.drawable.ic_launcher_small);
        notificationView.setImageViewResource(R.id.iv_remote_clean, R.drawable.ic_remote_clean);
        notificationView.setImageViewResource(R.id.iv_remote_boost, R.drawable.ic_remote_boost);
        notificationView.setImageViewResource(R.id.iv_remote_cooler, R.drawable.ic_remote_cooler);
        notificationView.setImageViewResource(R.id.iv_remote_saver, R.drawable.ic_remote_saver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NOTIFICATION_BUTTON_CLICK");
        // Unregistering first keeps repeated builds from registering the receiver twice. On the
        // first build it is not registered yet, so the call throws and the catch only logs it.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, such as the
        // PendingIntents set on the buttons above.
        ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return new NotificationCompat.Builder(context, "10000")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_remote_small)
                .setCustomContentView(notificationView)
                .build();
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no case, so no screen opens.
            int remoteResId = intent.getIntExtra("EXTRA_BUTTON_CLICKED", -1);
            int openScreenId = -1;
            // Shortcut buttons and reminder action buttons set openScreenId. Reminder actions also
            // cancel their reminder notification and report it to FirebaseManager. Close buttons
            // only cancel and report, leaving openScreenId at -1. For example, tv_boost cancels
            // NOTIFICATION_ID_PHONE_BOOST, reports "Boost", and opens screen 10008.
            switch (remoteResId) {
                case R.id.layout_remote_home:
                    openScreenId = 10000;
                    break;
                case R.id.layout_remote_clean:
                    openScreenId = 10006;
                    break;
                case R.id.layout_remote_boost:
                    openScreenId = 10008;
                    break;
                case R.id.layout_remote_cooler:
                    openScreenId = 10005;
                    break;
                case R.id.layout_remote_battery:
                    openScreenId = 10004;
                    break;
                case R.id.remote_notification_clean:
                    openScreenId = 10007;
                    break;
                case R.id.tv_clean:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_JUNK_FILE);
                    FirebaseManager.getInstance().junkReminder("Clean");
                    openScreenId = 10006;
                    break;
                case R.id.tv_boost:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_PHONE_BOOST);
                    FirebaseManager.getInstance().boostReminder("Boost");
                    openScreenId = 10008;
                    break;
                case R.id.tv_cool:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER);
                    FirebaseManager.getInstance().coolerReminder("Cool");
                    openScreenId = 10005;
                    break;
                case R.id.tv_save:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER);
                    FirebaseManager.getInstance().saverReminder("Save");
                    openScreenId = 10004;
                    break;
                case R.id.iv_junk_close:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_JUNK_FILE);
                    FirebaseManager.getInstance().junkReminder("Close");
                    break;
                case R.id.iv_boost_close:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_PHONE_BOOST);
                    FirebaseManager.getInstance().boostReminder("Close");
                    break;
                case R.id.iv_cooler_close:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_CPU_COOLER);
                    FirebaseManager.getInstance().coolerReminder("Close");
                    break;
                case R.id.iv_saver_close:
                    NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_BATTERY_SAVER);
                    FirebaseManager.getInstance().saverReminder("Close");
                    break;
            }
            if (openScreenId != -1){
                openScreenFromNotification(openScreenId);
            }
            // Sent after every click, including close buttons and unknown ids, so the notification
            // shade collapses.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    };

    public void openScreenFromNotification(int screenId) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // CLEAR_TOP removes activities above an existing MainActivity in its task. MainActivity
        // reads the screen number from EXTRA_TYPE.
        Intent intent = new Intent(MainService.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_TYPE", screenId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The click receiver is registered only once a notification has been built, so this call
        // can throw; the catch only logs it.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each receiver is unregistered and its field reset to null, so a later onStartCommand on
        // a new instance registers fresh ones.
        if (batteryReceiver != null) {
            batteryReceiver.unregister(this);
            batteryReceiver = null;
        }
        if (packageReceiver != null) {
            packageReceiver.unregister(this);
            packageReceiver = null;
        }
        if (screenReceiver != null) {
            screenReceiver.unregister(this);
            screenReceiver = null;
        }
        // Clearing the instance lets the next service object's onStartCommand rebuild the
        // notification and register the click receiver again.
        setInstance(null);
        // The restart alarm goes through AlarmUtils with action ACTION_REPEAT_SERVICE and the
        // value 1000L. It is set only when restartService is still true.
        if (restartService) {
            // Restart service
            AlarmUtils.setAlarm(this, "ACTION_REPEAT_SERVICE", 1000L);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
