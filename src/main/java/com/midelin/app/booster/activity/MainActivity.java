/*
 * Runs the home screen of a device-cleaning app. It fills gauges for RAM, storage, junk, CPU
 * temperature and battery, sends taps to feature screens by numeric screen id, and shows a
 * first-run guide and an update prompt. initViews binds the views, initData loads preferences,
 * starts the service and three background loads, and initListener attaches click handlers and the
 * formatters that turn each bar's animated fraction into text and color. Battery data feeds
 * updateBatteryInfo, which also drives the temperature bar, while results posted back by feature
 * screens arrive in notifyAction and lower the matching gauge. The fields useRam and
 * deltaTempPercent carry state from those loads to the later results.
 */
package com.midelin.app.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.midelin.app.booster.BuildConfig;
import com.midelin.app.booster.R;
import com.midelin.app.booster.admob.manager.AdMobManager;
import com.midelin.app.booster.constant.RemoteConfig;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.observer.ObserverActionResult;
import com.midelin.app.booster.observer.ObserverInterface;
import com.midelin.app.booster.screen.AntiVirus;
import com.midelin.app.booster.screen.AppManager;
import com.midelin.app.booster.screen.BatterySaver;
import com.midelin.app.booster.screen.CpuCooler;
import com.midelin.app.booster.screen.JunkClean;
import com.midelin.app.booster.screen.NotificationClean;
import com.midelin.app.booster.screen.PhoneBoost;
import com.midelin.app.booster.service.MainService;
import com.midelin.app.booster.task.TaskLoadBatteryInfo;
import com.midelin.app.booster.task.TaskMemoryUsed;
import com.midelin.app.booster.task.TaskRamUsed;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.NetUtils;
import com.midelin.app.booster.utils.ObserverUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.ProgressColorUtils;
import com.midelin.app.booster.utils.ScreenUtils;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.CircleBarView;
import com.midelin.app.booster.widget.ProgressBarView;
import com.midelin.app.booster.widget.ScrollBody;
import com.midelin.app.booster.widget.guide.NewbieGuide;
import com.midelin.app.booster.widget.guide.model.GuidePage;
import com.midelin.app.booster.widget.guide.model.HighLight;
import com.midelin.app.booster.widget.guide.model.HighlightOptions;
import com.midelin.app.booster.widget.guide.model.RelativeGuide;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Registers itself with ObserverUtils in initData and removes itself in onDestroy, so notifyAction
 * only receives results while the activity exists.
 */
public class MainActivity extends BaseActivity implements ObserverInterface {
    /**
     * RAM in use as last reported by TaskRamUsed, in the unit FileUtils.formatSize takes;
     * PhoneBoostResult subtracts freed amounts from it, and it stays zero until the RAM load calls
     * back.
     */
    private long useRam;
    /**
     * Stays null until initReceiver runs, three seconds after the first battery load; onDestroy
     * unregisters it only when it is non-null.
     */
    private BatteryReceiver batteryReceiver;
    /**
     * True shows Celsius. Set from the saved unit (0 means Celsius) and then from unit-change
     * broadcasts, and read by the CPU bar's text formatter on every frame.
     */
    private boolean useTempC;
    /**
     * Offset in bar percent added to every temperature reading. It is zero until CpuCoolerResult
     * sets it to minus the cooled amount, so later battery updates keep the lowered reading
     * instead of jumping back.
     */
    private float deltaTempPercent;

    private TextView tvMem;
    private TextView tvRam;
    private TextView tvAppVersion;
    private TextView tvCpuTemp;
    private TextView tvBatteryLevel;
    private ImageView ivBattery;

    private Toolbar toolbar;
    private CircleBarView circleBarRam;
    private CircleBarView circleBarMem;
    private ProgressBarView progressJunk;
    private ProgressBarView progressBoost;
    private ProgressBarView progressCpuTemp;
    private ProgressBarView progressBattery;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Six drawable ids from R.array.ic_home_battery, indexed by updateBatteryInfo. Even indices
     * are the not-charging icons and odd indices the charging ones, in pairs for below 30%, 30 to
     * under 70%, and 70% and above; the array resource must hold no more than six entries.
     */
    private final int[] batteryIds = new int[6];


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getClassName() {
        return MainActivity.class.getName();
    }

    /**
     * Binds every view field. initData and initListener dereference these fields, so this must run
     * before both of them.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        //取消系统自带的效果
        navigationView.setItemIconTintList(null);
        View viewHead = navigationView.getHeaderView(0);
        tvAppVersion = viewHead.findViewById(R.id.tv_app_version);

        View layoutHead = findViewById(R.id.layout_head);
        ScrollBody scrollBody = findViewById(R.id.scroll_body);
        scrollBody.setLayoutHead(layoutHead);

        tvRam = findViewById(R.id.tv_ram);
        circleBarRam = findViewById(R.id.circle_bar_ram);
        TextView tvProgressRam = findViewById(R.id.tv_progress_ram);
        // Pairs the ring with the label that shows its percentage; the memory ring below gets the
        // same pairing.
        circleBarRam.setTextView(tvProgressRam);

        circleBarMem = findViewById(R.id.circle_bar_mem);
        tvMem = findViewById(R.id.tv_mem);
        TextView tvProgressMem = findViewById(R.id.tv_progress_mem);
        circleBarMem.setTextView(tvProgressMem);

        progressJunk = findViewById(R.id.progress_junk);
        progressBoost = findViewById(R.id.progress_boost);

        tvCpuTemp = findViewById(R.id.tv_cpu_temp);
        progressCpuTemp = findViewById(R.id.progress_cpu);
        // 80 is the full scale in degrees Celsius. The text formatter multiplies the fraction by
        // 80 and updateBatteryInfo divides degrees by 80, so a 40 °C reading fills half the bar.
        progressCpuTemp.setMaxNum(80);
        progressCpuTemp.setTextView(tvCpuTemp);

        ivBattery = findViewById(R.id.iv_battery_saver);
        tvBatteryLevel = findViewById(R.id.tv_battery_level);
        progressBattery = findViewById(R.id.progress_battery);
        progressBattery.setTextView(tvBatteryLevel);
    }

    /**
     * Order matters: the toolbar must be the support action bar before the drawer toggle is built
     * against it, and the observer is registered before openScreen may launch a feature screen.
     */
    @Override
    protected void initData() {
        ObserverUtils.getInstance().registerObserver(this);

        setSupportActionBar(toolbar);
        initActionBarDrawerToggle();

        Intent intent = getIntent();
        // EXTRA_TYPE carries a screen id from the launching intent. The default 10000 matches no
        // case in openScreen, so a plain launch opens nothing.
        int type = intent.getIntExtra("EXTRA_TYPE", 10000);
        openScreen(type);

        tvAppVersion.setText(BuildConfig.VERSION_NAME);
        // A saved unit of 0 selects Celsius; any other value selects Fahrenheit.
        useTempC = PreferenceUtils.getInstance().getTempUnit() == 0;
        // The junk bar starts from the saved progress, not from a fresh scan.
        progressJunk.setProgressNum(PreferenceUtils.getInstance().getJunkProgress(), 1400L);
        TypedArray array = getResources().obtainTypedArray(R.array.ic_home_battery);
        int length = array.length();
        // Copies the resource ids out so the TypedArray can be recycled straight after.
        for (int i = 0; i < length; i++) {
            batteryIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        // After this come the parallel data loads, then the guide overlay, the update dialog and
        // the native ad.
        startMainService();
        initTask();
        showGuide();
        checkForUpdate();

        AdMobManager.getInstance().showMainFragmentNative(getNativeContainer());
    }

    @Override
    protected void initListener() {
        //navView item 的点击事件
        navigationView.setNavigationItemSelectedListener(item -> {
            // Every branch falls through to close the drawer and return true, which marks the item
            // as handled.
            switch (item.getItemId()) {
                case R.id.navigation_share:
                    NetUtils.shareApp(MainActivity.this);
                    break;
                case R.id.navigation_settings:
                    SettingsActivity.startActivity(MainActivity.this);
                    break;
                case R.id.navigation_feedback:
                    NetUtils.SendFeedBack(MainActivity.this);
                    break;
                case R.id.navigation_privacy_policy:
                    NetUtils.privacyPolicy(MainActivity.this);
                    break;
                case R.id.navigation_update:
                    // The same remote version_code check as checkForUpdate. A higher remote value
                    // opens the store listing; otherwise a dialog confirms that the installed
                    // version name is current.
                    if (RemoteConfig.getLong("version_code") > BuildConfig.VERSION_CODE) {
                        NetUtils.gotoMarket(MainActivity.this);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                .setTitle(MainActivity.this.getString(R.string.update_to_date))
                                .setMessage(MainActivity.this.getString(R.string.newest_version) + " " + BuildConfig.VERSION_NAME + "!")
                                .setPositiveButton(MainActivity.this.getString(R.string.ok).toUpperCase(), (dialog, which) -> dialog.dismiss())
                                .create();
                        alertDialog.show();
                    }
                    break;
                default:
                    break;
            }
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        });

        // Each card passes the screen id that openScreen switches on; notifyAction and the guide
        // pages use the same ids.
        findViewAddClickListener(R.id.junk_clean,
                (V) -> openScreen(10006));

        findViewAddClickListener(R.id.phone_boost,
                (V) -> openScreen(10008));

        findViewAddClickListener(R.id.cpu_cooler,
                (V) -> openScreen(10005));

        findViewAddClickListener(R.id.battery_saver,
                (V) -> openScreen(10004));

        findViewAddClickListener(R.id.anti_virus,
                (V) -> openScreen(10001));

        findViewAddClickListener(R.id.app_lock,
                (V) -> openScreen(10002));

        findViewAddClickListener(R.id.notification_clean,
                (V) -> openScreen(10007));

        findViewAddClickListener(R.id.app_manager,
                (V) -> openScreen(10003));

        circleBarRam.setOnAnimationListener(new CircleBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                // Fraction times 100 with no decimals, so 0.456 shows as "46%".
                return new DecimalFormat("0").format(interpolatedTime * 100) + "%";
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                // The ring color follows the same fraction, so the color shifts as the value
                // grows.
                paint.setColor(ProgressColorUtils.getColor(interpolatedTime));
            }
        });

        circleBarMem.setOnAnimationListener(new CircleBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                return new DecimalFormat("0").format(interpolatedTime * 100) + "%";
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                paint.setColor(ProgressColorUtils.getColor(interpolatedTime));
            }
        });

        progressBoost.setOnAnimationListener(new ProgressBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                // No text for this bar; only its color follows the fraction.
                return null;
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                paint.setColor(ProgressColorUtils.getColor(interpolatedTime));
            }
        });

        progressJunk.setOnAnimationListener(new ProgressBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                // Same as the boost bar: no text, color only.
                return null;
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                paint.setColor(ProgressColorUtils.getColor(interpolatedTime));
            }
        });

        progressCpuTemp.setOnAnimationListener(new ProgressBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                // Example: fraction 0.5 is 40.0 °C, or 40 * 9 / 5 + 32 = 104.0 °F. Because
                // useTempC is read on every call, refresh can switch the unit without new data.
                DecimalFormat format = new DecimalFormat("0.0");
                if (useTempC) {
                    return format.format(interpolatedTime * 80) + "°C";
                } else {
                    return format.format(interpolatedTime * 80 * 9 / 5 + 32) + "°F";
                }
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                int color = ProgressColorUtils.getColor(interpolatedTime);
                // The label gets the same color as the bar, so the number and the bar change color
                // together.
                tvCpuTemp.setTextColor(color);
                paint.setColor(color);
            }
        });

        progressBattery.setOnAnimationListener(new ProgressBarView.OnAnimationListener() {
            @Override
            public String howToChangeText(float interpolatedTime) {
                // Battery text uses the same whole-percent format as the rings.
                return new DecimalFormat("0").format(interpolatedTime * 100) + "%";
            }

            @Override
            public void howToChangeProgressColor(Paint paint, float interpolatedTime) {
                // Battery uses its own color scale from ProgressColorUtils rather than the one the
                // load bars use.
                int color = ProgressColorUtils.getBatteryColor(interpolatedTime);
                tvBatteryLevel.setTextColor(color);
                paint.setColor(color);
            }
        });
    }

    /**
     * viewId must exist in the current layout; otherwise findViewById returns null and setting the
     * listener throws.
     */
    private void findViewAddClickListener(int viewId, View.OnClickListener l) {
        findViewById(viewId).setOnClickListener(l);
    }

    /**
     * The three loads are independent. They run on the thread-pool executor so they proceed in
     * parallel instead of queuing on AsyncTask's default serial executor.
     */
    private void initTask() {
        new TaskLoadBatteryInfo(this, (intent) -> {
            updateBatteryInfo(intent);
            Handler handler = new Handler();
            // The receiver is registered only after the first battery load, with a 3 second delay.
            // This lets the first animation run before sticky ACTION_BATTERY_CHANGED updates
            // restart it. onDestroy unregisters it.
            handler.postDelayed(this::initReceiver, 3000L);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new TaskRamUsed((useRamTmp, totalRam) -> {
            // Kept so that PhoneBoostResult can later subtract freed RAM from it.
            useRam = useRamTmp;
            // The cast before dividing avoids integer division. Example: 3 GB used of 4 GB gives
            // 0.75 * 100 = 75, which goes to both the ring and the boost bar.
            float ramPercent = (float) useRam / totalRam * 100;
            circleBarRam.setProgressNum(ramPercent, 1400L);
            progressBoost.setProgressNum(ramPercent, 1400L);
            tvRam.setText(FileUtils.formatSize(useRam) + "/" + FileUtils.formatSize(totalRam));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new TaskMemoryUsed((useMemory, totalMemory) -> {
            // Same percent math for storage, shown only on the storage ring.
            float memPercent = (float) useMemory / totalMemory * 100;
            circleBarMem.setProgressNum(memPercent, 1400L);
            tvMem.setText(FileUtils.formatSize(useMemory) + "/" + FileUtils.formatSize(totalMemory));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initReceiver() {
        // A screen destroyed during the delay registers nothing.
        if (isDestroyed()) return;
        // One receiver handles both the system battery action and the app's unit-change action;
        // the custom action string must match the sender's exactly.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("ACTION_TEMP_UNIT_CHANGED");
        batteryReceiver = new BatteryReceiver();
        // Not exported: the unit change comes from this app only, the battery from the system.
        ContextCompat.registerReceiver(this, batteryReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Non-static inner class, so it can update the activity's views and useTempC directly. The
     * battery branch reuses the same updateBatteryInfo path as the first load.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                updateBatteryInfo(intent);
            } else if (action.equals("ACTION_TEMP_UNIT_CHANGED")) {
                // Here EXTRA_TYPE is a boolean, where true means Celsius, and it defaults to
                // Celsius when absent. refresh redraws the bar so its text switches unit without
                // new data.
                useTempC = intent.getBooleanExtra("EXTRA_TYPE",true);
                progressCpuTemp.refresh();
            }
        }
    }

    /**
     * Takes the same battery intent shape from the first load and from broadcasts. It drives the
     * temperature bar, the battery bar and the battery icon in one pass, and every call restarts
     * their 1400 ms animations.
     */
    private void updateBatteryInfo(Intent intent) {
        //电池电量，为0—100
        int level = intent.getIntExtra("level", 0);
        //电池满时显示，为100
        int scale = intent.getIntExtra("scale", -1);
        //温度无效时使用随机值
        int temperature = intent.getIntExtra("temperature", -1);
        // The battery temperature extra is in tenths of a degree Celsius. Example: 325 gives 32.5,
        // ceil(3250) / 100 = 32.5, then 32.5 / 80 * 100 = 40.625 percent, plus deltaTempPercent.
        if (temperature > 0) {
            float percent = temperature / 10f;
            percent = (float) (Math.ceil(percent * 100) / 100);
            percent = percent / 80 * 100;
            percent += deltaTempPercent;
            progressCpuTemp.setProgressNum(percent, 1400L);
        } else {
            // With no positive reading, a random 28 to 40 °C is shown, which is 35 to 50 percent
            // of the 80-degree bar, and the cooler offset is still applied.
            Random random = new Random();
            float percent = random.nextFloat() * 12;
            percent += 28;
            percent = percent / 80 * 100;
            percent += deltaTempPercent;
            progressCpuTemp.setProgressNum(percent, 1400L);
        }

        //获取充电状态
        int status = intent.getIntExtra("status", -1);
        // Only BATTERY_STATUS_CHARGING counts as charging; full, discharging or missing status all
        // pick the not-charging icons.
        boolean isCharging = status != -1 && status == BatteryManager.BATTERY_STATUS_CHARGING;

        // Stays 0, the first icon, when scale is missing and the battery bar is left untouched.
        int batteryResId = 0;
        // Example: level 45 and scale 100 give 45%, which is index 2, or 3 while charging. Exactly
        // 30 falls into the middle band and exactly 70 into the top band.
        if (level != -1 && scale != -1) {
            float percent = (float) level / scale;
            percent = percent * 100;
            progressBattery.setProgressNum(percent, 1400L);
            if (percent >= 30) {
                if (percent < 70) {
                    batteryResId = isCharging ? 3 : 2;
                } else {
                    batteryResId = isCharging ? 5 : 4;
                }
            } else {
                batteryResId = isCharging ? 1 : 0;
            }
        }
        // batteryResId is always between 0 and 5 here, matching the six ids read in initData.
        ivBattery.setImageDrawable(ContextCompat.getDrawable(this, batteryIds[batteryResId]));
    }

    /**
     * Only ObserverActionResult objects are handled, and only the junk, boost and cooler screen
     * ids change anything; other results are ignored.
     */
    @Override
    public void notifyAction(Object obj) {
        if (obj instanceof ObserverActionResult) {
            ObserverActionResult actionResult = (ObserverActionResult) obj;
            ResultInfo resultInfo = actionResult.getResultInfo();
            if (resultInfo.getScreenId() == 10006) {
                JunkCleanResult(resultInfo);
            } else if (resultInfo.getScreenId() == 10008) {
                PhoneBoostResult(resultInfo);
            } else if (resultInfo.getScreenId() == 10005) {
                CpuCoolerResult(resultInfo);
            }
        }
    }

    /**
     * Lowers the junk bar after a clean. The target depends on how much was cleaned (extraLong) or
     * the cleaned ratio (extraFloat), and on where the bar stands now.
     */
    private void JunkCleanResult(ResultInfo result) {
        long size = result.getExtraLong();
        float statusPercent = result.getExtraFloat();
        // When both extras are zero or below, nothing was cleaned and the bar keeps its value.
        if (size > 0 || statusPercent > 0) {
            float progress = progressJunk.getProgressNum();
            float ultimateProgress;
            // The larger threshold or a ratio above 0.8 counts as a big clean. The middle branch
            // covers amounts above 5242880 or ratios above 0.4, and everything else takes the
            // small-clean target.
            if (size > 52428800L || statusPercent > 0.8) {
                if (progress >= 30) {
                    ultimateProgress = ProgressColorUtils.getGreenProgress();
                } else {
                    ultimateProgress = ProgressColorUtils.getGreenReduceProgress(progress);
                }
            } else if (size > 5242880L || statusPercent > 0.4) {
                if (progress >= 70) {
                    ultimateProgress = ProgressColorUtils.getYellowProgress();
                } else if (progress >= 30) {
                    ultimateProgress = ProgressColorUtils.getGreenProgress();
                } else {

                    ultimateProgress = ProgressColorUtils.getGreenReduceProgress(progress);
                }
            } else {
                ultimateProgress = ProgressColorUtils.getGreenReduceProgress(progress);
            }
            // The target is capped at the current value, so a clean can lower the bar or keep it
            // but never raise it.
            if (ultimateProgress > progress) {
                ultimateProgress = progress;
            }
            progressJunk.setProgressNum(ultimateProgress, 1400L);
        }
    }
    /**
     * Applies freed RAM to the last known usage. Example: useRam 3000, size 600 and total 6000
     * give 2400 / 6000 = 40% on both the ring and the boost bar. The total is read again from
     * SystemUtils rather than kept from the load.
     */
    private void PhoneBoostResult(ResultInfo result) {
        long size = result.getExtraLong();
        if (size > 0) {
            long totalRAM = SystemUtils.getTotalRAM();
            useRam -= size;
            float percent = (float) useRam / totalRAM;
            percent *= 100;
            circleBarRam.setProgressNum(percent, 1400L);
            progressBoost.setProgressNum(percent, 1400L);
            tvRam.setText(FileUtils.formatSize(useRam) + "/" + FileUtils.formatSize(totalRAM));
        }
    }

    /**
     * Example: a bar at 50 and a target of 10 become 40, and deltaTempPercent becomes -10, so a
     * later reading of 50 from updateBatteryInfo also shows 40. Each new result replaces the
     * offset instead of adding to it.
     */
    private void CpuCoolerResult(ResultInfo result) {
        float showTargetPercent = result.getExtraFloat();
        if (showTargetPercent > 0) {
            deltaTempPercent = -showTargetPercent;
            float progress = progressCpuTemp.getProgressNum();
            progress -= showTargetPercent;
            progressCpuTemp.setProgressNum(progress, 1400L);
        }
    }

    /**
     * Start service
     */
    private void startMainService() {
        // From Android O, background start limits require startForegroundService, after which the
        // service must call startForeground. Any exception is only printed, so the home screen
        // still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
            } else {
                startService(new Intent(this, MainService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionBarDrawerToggle() {
        // The toggle is added as a drawer listener so the toolbar icon follows the drawer.
        // syncState sets the icon to the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawerContentDescRes, R.string.closeDrawerContentDescRes);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Public so the last guide page can open the drawer.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    private void showGuide() {
        // The saved page index under "GUIDE_MAIN" is the same name given to NewbieGuide below.
        int guideCurrent = PreferenceUtils.getInstance().getGuideCurrent("GUIDE_MAIN");
        // Ten pages are added below, so an index of 10 or more means the guide has been run
        // through and is skipped.
        if (guideCurrent >= 10) {
            return;
        }
        //Highlight
        int padding = ScreenUtils.dip2px(this, 8f);
        HighlightOptions guide_highlight_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_robot_right, Gravity.END, 0))
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_junk_clean);
                        }))
                .setOnClickListener(view -> openScreen(10006))
                .build();

        HighlightOptions guide_highlight_1_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_junk_clean_bar);
                        }))
                .build();

        HighlightOptions guide_highlight_1_2 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_robot_left, Gravity.START, 0))
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_phone_boost);
                        }))
                .setOnClickListener(view -> openScreen(10008))
                .build();

        HighlightOptions guide_highlight_1_2_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_phone_boost_bar);
                        }))
                .build();
        HighlightOptions guide_highlight_1_3 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_robot_right, Gravity.END, 0))
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_cpu_cooler);
                        }))
                .setOnClickListener(view -> openScreen(10005))
                .build();

        HighlightOptions guide_highlight_1_3_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_cpu_cooler_bar);
                        }))
                .build();
        HighlightOptions guide_highlight_1_4 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_robot_left, Gravity.START, 0))
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_battery_saver);
                        }))
                .setOnClickListener(view -> openScreen(10004))
                .build();

        HighlightOptions guide_highlight_1_4_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_battery_saver_bar);
                        }))
                .build();
        HighlightOptions guide_highlight_2_1 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.item_guide_toast, Gravity.TOP, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_more_functions);
                        }))
                .build();

        HighlightOptions guide_highlight_3 = new HighlightOptions
                .Builder()
                .addRelativeGuide(new RelativeGuide(R.layout.layout_app_guide_feedback, Gravity.BOTTOM, 0)
                        .setOnLayoutInflatedListener((v, controller) -> {
                            TextView textView = v.findViewById(R.id.tv_toast);
                            setToast(textView, R.string.guide_feed_back);
                        }))
                .setOnClickListener(view -> openDrawer())
                .build();

        // Pages alternate between a feature card (tapping it opens the screen) and that feature's
        // bar (a tap anywhere moves on), then "more functions" and finally the drawer icon area.
        NewbieGuide.with(this)
                .setName("GUIDE_MAIN")
                .setCurrent(guideCurrent)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.junk_clean),
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(progressJunk,
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_1)
                        .setEverywhereCancelAndShowNext(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.phone_boost),
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_2))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(progressBoost,
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_2_1)
                        .setEverywhereCancelAndShowNext(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.cpu_cooler),
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_3))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(progressCpuTemp,
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_3_1)
                        .setEverywhereCancelAndShowNext(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.battery_saver),
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_4))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(progressBattery,
                                HighLight.Shape.ROUND_RECTANGLE,
                                padding,
                                0,
                                guide_highlight_1_4_1)
                        .setEverywhereCancelAndShowNext(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.tv_more_functions),
                                HighLight.Shape.MORE_FUNCTION,
                                padding,
                                0,
                                guide_highlight_2_1)
                        .setEverywhereCancelAndShowNext(true))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(getNavigationGuideRect(),
                                HighLight.Shape.CIRCLE,
                                0,
                                guide_highlight_3)
                        .setEverywhereCancelAndShowNext(true))
                .start();
    }

    /**
     * Android N and later use the two-argument fromHtml with compact mode; older releases only
     * have the one-argument form.
     */
    private void setToast(TextView textView, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(getString(resId), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(getString(resId)));
        }
    }

    /**
     * Builds a square around the navigation icon's corner. Example: 70 dp at density 2 is 140 px,
     * giving (-140, -140, 140, 140) in left-to-right layouts, or the same square centred on the
     * screen width at the top edge in right-to-left layouts.
     */
    private RectF getNavigationGuideRect() {
        int navIconSize = ScreenUtils.dip2px(this, 70f);
        int navIconCenterWidth = ScreenUtils.getScreenSize(this).x;
        RectF rectF;
        if (SystemUtils.isLTR()) {
            rectF = new RectF(-navIconSize, -navIconSize, navIconSize, navIconSize);
        } else {
            rectF = new RectF(navIconCenterWidth - navIconSize, -navIconSize, navIconCenterWidth + navIconSize, navIconSize);
        }
        return rectF;
    }

    private void checkForUpdate() {
        // Only when the remote version_code is above the installed one. An analytics event records
        // that the dialog was shown and another records the tap on its button.
        if (RemoteConfig.getLong("version_code") > BuildConfig.VERSION_CODE) {
            FirebaseManager.getInstance().updateAlert("Show");
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.update))
                    .setMessage(getString(R.string.update_available))
                    .setPositiveButton(getString(R.string.update).toUpperCase(), (dialog, which) -> {
                        dialog.dismiss();
                        NetUtils.gotoMarket(MainActivity.this);
                        FirebaseManager.getInstance().updateAlert("Click");
                    })
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Launches the screen for a known id and then logs an analytics event with its name; unknown
     * ids, such as the 10000 default, do nothing and log nothing.
     */
    public void openScreen(int type) {
        switch (type) {
            case 10006:
                openJunkClean();
                FirebaseManager.getInstance().openScreen("JunkClean");
                break;
            case 10008:
                openPhoneBoost();
                FirebaseManager.getInstance().openScreen("PhoneBoost");
                break;
            case 10005:
                openCpuCooler();
                FirebaseManager.getInstance().openScreen("CPUCooler");
                break;
            case 10004:
                openBatterySaver();
                FirebaseManager.getInstance().openScreen("BatterySaver");
                break;
            case 10001:
                openAntiVirus();
                FirebaseManager.getInstance().openScreen("Anti-Virus");
                break;
            case 10002:
                openAppLock();
                FirebaseManager.getInstance().openScreen("AppLock");
                break;
            case 10007:
                openNotificationClean();
                FirebaseManager.getInstance().openScreen("NotificationClean");
                break;
            case 10003:
                openAppManager();
                FirebaseManager.getInstance().openScreen("AppManager");
                break;
            default:
                break;
        }
    }

    private void openJunkClean() {
        try {
            // Junk clean needs both permissions: the storage request is only made from inside the
            // usage-permission callback, and the launch only from inside the storage callback.
            requestUsagePermission(() -> {
                requestStoragePermission(() -> {
                    JunkClean.startActivity(MainActivity.this);
                    // Returning null satisfies the value-returning callback type; the result is
                    // not used.
                    return null;
                });
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPhoneBoost() {
        try {
            // Phone boost, CPU cooler and battery saver each pass their launch as the
            // usage-permission callback.
            requestUsagePermission(() -> {
                PhoneBoost.startActivity(MainActivity.this);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCpuCooler() {
        try {
            requestUsagePermission(() -> {
                CpuCooler.startActivity(MainActivity.this);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBatterySaver() {
        try {
            requestUsagePermission(() -> {
                BatterySaver.startActivity(MainActivity.this);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAntiVirus() {
        try {
            // Anti-virus and the app manager pass their launch as the storage-permission callback
            // instead.
            requestStoragePermission(() -> {
                AntiVirus.startActivity(MainActivity.this);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAppLock() {
        // The first use goes to the lock guide; after that the pattern screen opens with LOCK_FROM
        // telling it where it was opened from.
        if (PreferenceUtils.getInstance().getAppIsFirstLock()) {
            AppLockGuideActivity.startActivity(MainActivity.this);
        } else {
            Intent intent = new Intent(this, PatternActivity.class);
            intent.putExtra("LOCK_FROM", "LOCK_FROM_LOCK_MAIN_ACTIVITY");
            startActivity(intent);
        }
    }

    private void openNotificationClean() {
        // Until the notification feature has been used, the guide activity opens instead of the
        // permission request.
        if (PreferenceUtils.getInstance().isUsedNotification()) {
            try {
                requestNotificationPermission(() -> {
                    NotificationClean.startActivity(MainActivity.this);
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NotificationGuideActivity.startActivity(MainActivity.this);
        }
    }

    private void openAppManager() {
        try {
            requestStoragePermission(() -> {
                AppManager.startActivity(MainActivity.this);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The frame that initData hands to AdMobManager for the native ad.
     */
    public FrameLayout getNativeContainer() {
        return findViewById(R.id.fl_container_4);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and its state
        // stay alive; isFinishing() is passed as the nonRoot flag.
        super.moveTaskToBack(isFinishing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may still be null if the activity is destroyed before the first battery
        // load or the 3-second delay finishes.
        ObserverUtils.getInstance().removeObserver(this);
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }
}
