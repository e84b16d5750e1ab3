package com.midelin.app.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.PreferenceUtils;

/**
 * Broadcast của App khóa ứng dụng.
 * Dịch vụ App khóa ứng dụng sẽ được khởi động lên nếu trước đó đã bật.
 */
public class LockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // start service theo trạng thái lock
        if (PreferenceUtils.getInstance().getAppLockState()) {
            BackgroundServiceManager.getInstance().startService(context, LockService.class);
            BackgroundServiceManager.getInstance().startAlarmManager(context);
        }
    }
}
