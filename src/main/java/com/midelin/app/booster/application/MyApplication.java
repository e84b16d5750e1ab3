/*
 * Holds the process-wide application instance and sets up shared services at launch. onCreate
 * stores the singleton and initialises preferences, ads, Firebase and app lock. It then restarts
 * LockService if the saved lock state is on. attachBaseContext and onConfigurationChanged apply
 * the app's locale. A static list of BaseActivity instances is kept in the order doForCreate and
 * doForFinish are called; the top-activity, clear-all and native-container lookups read that list.
 */
package com.midelin.app.booster.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.activity.MainActivity;
import com.midelin.app.booster.admob.manager.AdMobManager;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppLockManager;
import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.LocalizationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.LinkedList;

public class MyApplication extends Application {
    // Application 单例
    private static MyApplication instance;

    // 维护所有Activity的列表信息，仅限于BaseActivity
    private static final LinkedList<BaseActivity> activities = new LinkedList<>();

    // 获取application
    public static MyApplication getInstance() {
        return instance;
    }
    private static synchronized void setInstance(MyApplication application) {
        instance = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 需要在onCreate中设置application instance
        if (instance == null) {
            // The singleton is set only on the first onCreate; getInstance returns null until
            // then.
            setInstance(this);
        }
        // 应用启动时，初始化
        PreferenceUtils.getInstance().init(this);
        // Preferences are initialised on the line above, before the lock-state check further down
        // reads them.
        AdMobManager.getInstance().init(this);
        FirebaseManager.getInstance().init(this);
        AppLockManager.getInstance().init(this);
        // 恢复锁定服务
        if (PreferenceUtils.getInstance().getAppLockState()) {
            // LockService is started only when the stored lock state is true; otherwise nothing is
            // started here.
            BackgroundServiceManager.getInstance().startService(this, LockService.class);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 设置语种
        super.attachBaseContext(LocalizationUtils.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale after a configuration change, because attachBaseContext runs only
        // once, when the application is created.
        LocalizationUtils.setLocale(this);
    }

    // 添加到当前任务栈
    public void doForCreate(BaseActivity activity) {
        // Activities are appended in call order, so the last one added counts as the top.
        activities.add(activity);
    }
    // 从任务栈删除
    public void doForFinish(BaseActivity activity) {
        activities.remove(activity);
    }
    // 返回当前顶层的activity
    public BaseActivity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        } else {
            // Top is the most recently added activity still in the list. For example, add A, add
            // B, then remove B, and A is returned; an empty list gives null.
            return activities.get(activities.size() - 1);
        }
    }
    // 清空任务栈
    public void clearAllActivity() {
        for (BaseActivity activity : activities) {
            // Each activity's clear runs first, then the list is emptied.
            activity.clear();
        }
        activities.clear();
    }
    // 返回任务栈
    public LinkedList<BaseActivity> getActivityList() {
        // Returns the live list itself, not a copy, so changes made by callers alter what
        // getTopActivity and the other lookups see.
        return activities;
    }

    /**
     * 主页面的原生广告容器
     */
    public FrameLayout getMainFragmentNativeContainer() {
        for (BaseActivity activity : activities)  {
            if (activity instanceof MainActivity) {
                // Returns the container of the first MainActivity in insertion order, or null when
                // no MainActivity is tracked.
                return ((MainActivity) activity).getNativeContainer();
            }
        }
        return null;
    }
}
