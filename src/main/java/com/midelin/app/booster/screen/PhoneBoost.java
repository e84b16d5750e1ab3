/*
 * Scans app usage in the background while a rocket animation shows each reported name, then fades
 * in a list of found apps with checkboxes. On the button press it hides the list and hands the
 * checked apps to TaskKillProgress. When the done animation calls back, it opens a result screen
 * carrying a size derived from total RAM. The scan callback fills the shared apps list that both
 * the adapter and runBoost read. animationRunning covers the scan and the final animation, and
 * back presses are ignored while it is set.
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
import com.midelin.app.booster.adapter.PhoneBoostAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.task.TaskKillProgress;
import com.midelin.app.booster.task.TaskUsageStatsList;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;
import com.midelin.app.booster.widget.RocketScanView;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

public class PhoneBoost extends BaseActivity {

    private TextView tvFoundInfo, tvListTitle, tvAppNum, tvBtn;
    private CheckBox cbSelectAll;
    private LinearLayout layoutAppList;
    private RecyclerView rvAppList;
    private RocketScanView rocketScanView;
    /**
     * Set from the start of the scan until its result arrives, and again from runBoost until the
     * done animation calls back; onBackPressed checks it.
     */
    private boolean animationRunning = false;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place; each item's
     * checked flag is the selection state.
     */
    private final LinkedList<AppInfo> apps = new LinkedList<>();
    private PhoneBoostAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhoneBoost.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_boost;
    }

    @Override
    protected String getClassName() {
        return PhoneBoost.class.getName();
    }

    @Override
    protected void initViews(Bundle bundle) {
        layoutAppList = findViewById(R.id.layout_app_found_list);
        rocketScanView = findViewById(R.id.rocket_scan_view);
        tvFoundInfo = findViewById(R.id.tv_found_info);
        tvListTitle = findViewById(R.id.tv_list_title);
        tvBtn = findViewById(R.id.tv_btn);
        rvAppList = findViewById(R.id.rv_app_list);
        tvAppNum = findViewById(R.id.tv_app_num);
        cbSelectAll = findViewById(R.id.cb_select_all);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.phone_boost);

        rocketScanView.playAnimationStart();

        tvFoundInfo.setText(getResources().getString(R.string.boost_found));
        tvListTitle.setText(getResources().getString(R.string.boost_list_title));
        tvBtn.setText(getResources().getString(R.string.boost));

        adapter = new PhoneBoostAdapter(this, apps);
        rvAppList.setAdapter(adapter);

        // Must run after the adapter is attached, because the result callback fills apps and
        // notifies this adapter.
        getBoostList();
    }

    @Override
    protected void initListener() {
        tvBtn.setOnClickListener(v -> {
            // With nothing checked only a toast is shown; the boost run and the analytics call
            // happen only when at least one app is checked.
            if (checkEmptyItemSelect()) {
                runBoost();
                FirebaseManager.getInstance().phoneBoost();
            }
        });

        cbSelectAll.setOnClickListener(v -> {
            // Copies the select-all box state to every item, then redraws the whole list.
            setListStatusItem(cbSelectAll.isChecked());
            adapter.notifyDataSetChanged();
        });
    }

    public void getBoostList() {
        animationRunning = true;
        TaskUsageStatsList bgTask = new TaskUsageStatsList(this, new TaskUsageStatsList.OnTaskListListener() {
            @Override
            public void onResult(LinkedList<AppInfo> list) {
                animationRunning = false;
                if (list.size() > 0) {
                    // Orders apps by total foreground time, longest first; the long difference is
                    // cast to int for the comparator. Times 2000 and 5000 give 5000 - 2000 = 3000,
                    // so 5000 comes first.
                    Collections.sort(list, (o1, o2) -> (int) (o2.getTotalTimeInForeground() - o1.getTotalTimeInForeground()));

                    apps.clear();
                    apps.addAll(list);

                    // Every found app starts checked, and the select-all box is set to match.
                    setListStatusItem(true);
                    cbSelectAll.setChecked(true);
                    adapter.notifyDataSetChanged();

                    layoutAppList.setVisibility(View.VISIBLE);
                    rocketScanView.stopAnimationStart();
                    YoYo.with(Techniques.FadeIn).duration(1000).playOn(layoutAppList);
                    tvAppNum.setText(String.valueOf(list.size()));
                } else {
                    // No apps found: the button is hidden and the result screen opens with no
                    // extra value before this screen closes.
                    tvBtn.setVisibility(View.GONE);
                    showResultActivity(new ResultInfo(10008));
                    finish();
                }
            }

            @Override
            public void onProgress(String name) {
                // Each name the task reports is shown as the rocket view's progress text.
                rocketScanView.setProgressText(name);
            }
        }, TaskUsageStatsList.UsageType.USAGE_PHONE_BOOST);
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

    private void runBoost() {
        PreferenceUtils.getInstance().setPhoneBoostTime();

        animationRunning = true;
        // Hides the list so the rocket view fades in on its own during the boost.
        layoutAppList.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(rocketScanView);
        long ramBoostSize;
        LinkedList<AppInfo> list = new LinkedList<>();
        int appBooted = 0;
        // Only checked apps are counted, passed to the task and recorded by package name in
        // preferences.
        for (AppInfo appInfo : apps) {
            if (appInfo.isChecked()) {
                appBooted++;
                list.add(appInfo);
                PreferenceUtils.getInstance().setPackageBoost(appInfo.getPackageName());
            }
        }

        ramBoostSize = getRamBoostSize(appBooted);
        long finalRamBoostSize = ramBoostSize;
        TaskKillProgress bgTask = new TaskKillProgress(this, list);
        bgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The result screen waits for the done animation's callback, which also clears
        // animationRunning before finishing.
        rocketScanView.playAnimationDone(() -> {
            animationRunning = false;
            showResultActivity(new ResultInfo(10008).putExtraLong(finalRamBoostSize));
            finish();
        });
    }

    /**
     * Takes half the app count, capped at 8, and adds a random fraction in [0, 1) to get a
     * percentage of SystemUtils.getTotalRAM(), truncated to long. With 4 apps the base is 2; a
     * fraction of 0.5 gives 2.5 percent, so a total of 4,000,000,000 yields 100,000,000. The
     * result is in the unit getTotalRAM returns.
     */
    private long getRamBoostSize(int appBooted) {
        float val = appBooted / 2f;
        if (val > 8f) {
            val = 8f;
        }

        float target = val + new Random().nextFloat();
        target = SystemUtils.getTotalRAM() * target / 100f;

        return (long) target;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a scan or the done animation is running.
        if (!animationRunning) {
            super.onBackPressed();
        }
    }
}
