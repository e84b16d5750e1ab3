/*
 * Scans app usage in the background while a scan animation plays, then lists the found apps with
 * checkboxes. On the button press it hands the checked apps to TaskKillProgress and opens a result
 * screen with a cooling figure. The scan callback fills the shared apps list that both the adapter
 * and runCool read. animationRunning covers the scan and the final animation, and back presses are
 * ignored while it is set.
 */
package com.midelin.app.booster.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.adapter.CpuCoolerAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.task.TaskKillProgress;
import com.midelin.app.booster.task.TaskUsageStatsList;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.CpuScanView;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class CpuCooler extends BaseActivity {

    private TextView tvFoundInfo, tvListTitle, tvAppNum, tvBtn;
    private CheckBox cbSelectAll;
    private LinearLayout layoutAppList;
    private RecyclerView rvAppList;
    private CpuScanView cpuScanView;
    /**
     * Set from the start of the scan until its result arrives, and again from runCool until the
     * done animation calls back; onBackPressed checks it.
     */
    private boolean animationRunning = false;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place; each item's
     * checked flag is the selection state.
     */
    private final LinkedList<AppInfo> apps = new LinkedList<>();
    private CpuCoolerAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CpuCooler.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cpu_cooler;
    }

    @Override
    protected String getClassName() {
        return CpuCooler.class.getName();
    }

    @Override
    protected void initViews(Bundle bundle) {
        layoutAppList = findViewById(R.id.layout_app_found_list);
        cpuScanView = findViewById(R.id.cpu_scan_view);
        tvFoundInfo = findViewById(R.id.tv_found_info);
        tvListTitle = findViewById(R.id.tv_list_title);
        tvBtn = findViewById(R.id.tv_btn);
        rvAppList = findViewById(R.id.rv_app_list);
        tvAppNum = findViewById(R.id.tv_app_num);
        cbSelectAll = findViewById(R.id.cb_select_all);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.cpu_cooler);

        cpuScanView.playAnimationStart();

        tvFoundInfo.setText(getResources().getString(R.string.cooler_found));
        tvListTitle.setText(getResources().getString(R.string.cooler_list_title));
        tvBtn.setText(getResources().getString(R.string.cool_down));

        adapter = new CpuCoolerAdapter(this, apps);
        rvAppList.setAdapter(adapter);

        // Must run after the adapter is attached, because the result callback fills apps and
        // notifies this adapter.
        getListAppRunning();
    }

    @Override
    protected void initListener() {
        tvBtn.setOnClickListener(v -> {
            // With nothing checked only a toast is shown; the cool run and the analytics call
            // happen only when at least one app is checked.
            if (checkEmptyItemSelect()) {
                runCool();
                FirebaseManager.getInstance().cpuCooler();
            }
        });

        cbSelectAll.setOnClickListener(v -> {
            // Copies the select-all box state to every item, then redraws the whole list.
            setListStatusItem(cbSelectAll.isChecked());
            adapter.notifyDataSetChanged();
        });
    }

    public void getListAppRunning() {
        animationRunning = true;
        TaskUsageStatsList bgTask = new TaskUsageStatsList(this, new TaskUsageStatsList.OnTaskListListener() {
            @Override
            public void onResult(LinkedList<AppInfo> list) {
                animationRunning = false;
                if (list.size() > 0) {
                    // Orders apps by launch count, highest first; counts 3, 12, 7 become 12, 7, 3.
                    Collections.sort(list, (o1, o2) -> o2.getAppLaunchCount() - o1.getAppLaunchCount());

                    apps.clear();
                    apps.addAll(list);

                    // Every found app starts checked, and the select-all box is set to match.
                    setListStatusItem(true);
                    cbSelectAll.setChecked(true);
                    adapter.notifyDataSetChanged();

                    tvAppNum.setText(String.valueOf(list.size()));
                    layoutAppList.setVisibility(View.VISIBLE);
                    cpuScanView.stopAnimationStart();
                } else {
                    // No apps found: the button is hidden and the result screen opens with no
                    // extra value before this screen closes.
                    tvBtn.setVisibility(View.GONE);
                    showResultActivity(new ResultInfo(10005));
                    finish();
                }
            }

            @Override
            public void onProgress(String name) {
            }
        }, TaskUsageStatsList.UsageType.USAGE_CPU_COOLER);
        bgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setListStatusItem(boolean status) {
        for (AppInfo appInfo : apps) {
            appInfo.setChecked(status);
        }
    }

    /**
     * Stops at the first checked item; an empty list or one with nothing checked returns false and
     * shows a long toast.
     */
    private boolean checkEmptyItemSelect() {
        boolean result = false;
        for (AppInfo appInfo : apps) {
            if (appInfo.isChecked()) {
                result = true;
                break;
            }
        }

        if (!result) {
            Toast.makeText(this, getString(R.string.empty_item_select), Toast.LENGTH_LONG).show();
        }

        return result;
    }

    private void runCool() {
        PreferenceUtils.getInstance().setCpuCoolerTime();

        animationRunning = true;
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(cpuScanView);
        float coolSize;
        LinkedList<AppInfo> list = new LinkedList<>();
        int appCooled = 0;
        // Only checked apps are counted, passed to the task and recorded by package name in
        // preferences.
        for (AppInfo appInfo : apps) {
            if (appInfo.isChecked()) {
                appCooled++;
                list.add(appInfo);
                PreferenceUtils.getInstance().setPackageCooler(appInfo.getPackageName());
            }
        }

        coolSize = getCoolTempPercent(appCooled);
        float finalCoolSize = coolSize;
        TaskKillProgress bgTask = new TaskKillProgress(this, list);
        bgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The result screen waits for the done animation's callback, which also clears
        // animationRunning before finishing.
        cpuScanView.playAnimationDone(() -> {
            animationRunning = false;
            showResultActivity(new ResultInfo(10005).putExtraFloat(finalCoolSize));
            finish();
        });
    }

    /**
     * Half the count of cooled apps, capped at 10, plus a random fraction in [0, 1). For example 5
     * apps give 2.5, so a value in [2.5, 3.5); 30 apps give 15, capped to 10, so [10, 11); 0 apps
     * give only the fraction.
     */
    private float getCoolTempPercent(int appCooled) {
        float val = appCooled / 2f;
        if (val > 10f) {
            val = 10f;
        }

        return val + new Random().nextFloat();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a scan or the done animation is running.
        if (!animationRunning) {
            super.onBackPressed();
        }
    }
}
