package com.midelin.app.booster.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.midelin.app.booster.activity.PatternUnlockActivity;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.model.AppLockManager;
import com.midelin.app.booster.receiver.LockRestartReceiver;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground watcher for the app lock. While lock state is on, it polls usage events and opens
 * PatternUnlockActivity for a locked package that is flagged to be locked.
 */
public class LockService extends IntentService {

    private static final String TAG = "LockService";

    public static final String ACTION_PATTERN_UNLOCK = "ACTION_PATTERN_UNLOCK";
    public static final String EXTRA_LAST_UNLOCK_APP = "LAST_UNLOCK_APP";

    /**
     * Static so it is shared across instances. It is reloaded from preferences in onCreate and
     * read both by the polling loop and by the screen-off receiver.
     */
    public static boolean lockWhenMinimize = false;
    /**
     * True while the loop runs. onCreate sets it to true, and onTaskRemoved and onDestroy set it
     * to false to end runForever.
     */
    public volatile boolean keepRunning = false;

    private String lastUnlockPackage;
    private UsageStatsManager usageStatsManager;

    /**
     * Holds each package at most once, because addToUnlockPackages only adds names not yet
     * present. The screen-off branch walks this list to flag every entry for locking again. The
     * main thread adds and walks while the worker searches, so the list is copy-on-write.
     */
    private final List<String> unlockedPackages = new CopyOnWriteArrayList<>();

    /**
     * The package whose lock screen was last started. Usage events report it in front until the
     * lock screen resumes, so meanwhile it is not flagged again.
     */
    private String lockingPackage;

    private boolean lockState = false;
    private ServiceReceiver receiver;

    public LockService() {
        super("LockService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockState = PreferenceUtils.getInstance().getAppLockState();
        lockWhenMinimize = PreferenceUtils.getInstance().getLockImmediately();
        unlockedPackages.clear();

        receiver = new ServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(LockService.ACTION_PATTERN_UNLOCK);
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);

        // This must be true before onHandleIntent runs, or runForever returns at once without
        // looping.
        keepRunning = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.getInstance().createAppLockNotification(this);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Blocks the IntentService worker thread until keepRunning turns false. Later start
        // intents queue behind this call and are not handled while it runs.
        runForever();
    }

    /**
     * One pass about every 210 ms. After lockApp the loop skips the sleep and repeats at once,
     * because lockApp clears the to-be-locked flag first and so cannot fire twice for the same
     * flag; the locked package is not flagged again until another package is in front.
     */
    private void runForever() {
        while (keepRunning) {
            if (lockState) {
                String topPackageName = getForegroundApp();
                if (!topPackageName.equals(lockingPackage)) {
                    lockingPackage = null;
                }
                if (!TextUtils.isEmpty(topPackageName)) {
                    if (AppLockManager.getInstance().isInLockList(topPackageName) && lockingPackage == null) {
                        // In immediate mode, any locked package other than the one just unlocked
                        // is flagged. Otherwise, only packages absent from unlockedPackages are
                        // flagged.
                        if (lockWhenMinimize) {
                            if (!topPackageName.equals(lastUnlockPackage)) {
                                AppLockManager.getInstance().updateToBeLockStatus(topPackageName, true);
                            }
                        } else {
                            if (notInUnlockedPackages(topPackageName) && !topPackageName.equals(lastUnlockPackage)) {
                                AppLockManager.getInstance().updateToBeLockStatus(topPackageName, true);
                            }
                        }
                    }

                    // In immediate mode, the last unlocked package is flagged again once something
                    // else is in front. isForeground treats an empty result or this app as still
                    // in front, so the unlock screen itself does not trigger a relock.
                    if (lockWhenMinimize && !TextUtils.isEmpty(lastUnlockPackage)) {
                        if (!isForeground(lastUnlockPackage)) {
                            AppLockManager.getInstance().updateToBeLockStatus(lastUnlockPackage, true);
                        }
                    }

                    if (AppLockManager.getInstance().isToBeLock(topPackageName)) {
                        lockApp(topPackageName);
                        // Skips the sleep so the next check runs straight away.
                        continue;
                    }
                }
            }
            try {
                Thread.sleep(210);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the name only when it is not yet in the list.
     * This keeps the list free of duplicates.
     */
    private void addToUnlockPackages(String unlockPackageName) {
        if (notInUnlockedPackages(unlockPackageName)){
            unlockedPackages.add(unlockPackageName);
        }
    }

    /**
     * Returns true when the package is NOT in unlockedPackages.
     */
    private boolean notInUnlockedPackages(String unlockPackageName){
        return !unlockedPackages.contains(unlockPackageName);
    }

    /**
     * Replays the last 10 seconds of usage events (10 × 1000 ms) into one reused Event, so only
     * the latest event is left. Returns that event's package only if it was ACTIVITY_RESUMED, and
     * "" otherwise, including when no event was found.
     */
    private String getForegroundApp() {
        long ts = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(ts - 1000 * 10, ts);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
        }
        if (event.getEventType() ==  UsageEvents.Event.ACTIVITY_RESUMED) {
            return event.getPackageName();
        } else {
            return "";
        }
    }

    /**
     * Returns true when the foreground is unknown (an empty result), when it is this app's own
     * package, or when it matches the given package.
     */
    private boolean isForeground(String unlockPackageName) {
        String topPackageName = getForegroundApp();
        if (TextUtils.isEmpty(topPackageName)) {
            return true;
        }
        if (topPackageName.equals("com.midelin.app.booster")) {
            return true;
        }
        return topPackageName.equals(unlockPackageName);

    }
    /**
     * Clears the to-be-locked flag before starting the lock screen, so the polling loop does not
     * reopen it on the next pass. NEW_TASK is needed because the activity is started from a
     * service context.
     */
    private void lockApp(String lockPackage){
        try{
            MyApplication.getInstance().clearAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLockManager.getInstance().updateToBeLockStatus(lockPackage, false);
        lockingPackage = lockPackage;
        Intent lockIntent = new Intent(LockService.this, PatternUnlockActivity.class);
        lockIntent.putExtra("LOCK_PACKAGE_NAME", lockPackage);
        lockIntent.putExtra("LOCK_FROM", "LOCK_FROM_FINISH");
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockIntent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        keepRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.getInstance().cancelAppLockNotification(this);
        }
        lockState = PreferenceUtils.getInstance().getAppLockState();
        if(lockState){
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1495,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1500, restartServicePendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keepRunning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.getInstance().cancelAppLockNotification(this);
        }
        lockState = PreferenceUtils.getInstance().getAppLockState();
        if(lockState){
            Intent sendBroadcastIntent = new Intent(this, LockRestartReceiver.class);
            sendBroadcastIntent.putExtra("EXTRA_TYPE", "LOCK_SERVICE");
            sendBroadcast(sendBroadcastIntent);
        }
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // In the mode without immediate locking, turning the screen off flags every
                    // package unlocked in this session to be locked again.
                    if (!lockWhenMinimize) {
                        for (String unlockPackageName : unlockedPackages) {
                            AppLockManager.getInstance().updateToBeLockStatus(unlockPackageName, true);
                        }
                    }

                    break;
                case LockService.ACTION_PATTERN_UNLOCK:
                    // The unlock screen reports which package it just unlocked. That package is
                    // then exempt from relocking until another package takes the foreground.
                    String lastUnlockApp = intent.getStringExtra(LockService.EXTRA_LAST_UNLOCK_APP);
                    lastUnlockPackage = lastUnlockApp;
                    addToUnlockPackages(lastUnlockApp);
                    break;
            }
        }
    }
}
