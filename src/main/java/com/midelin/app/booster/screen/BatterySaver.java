/*
 * Finds apps from usage statistics, lets the user pick some, hands the chosen ones to
 * TaskKillProgress, and then shows a result screen. initData starts the scan animation, attaches
 * BatterySaverAdapter over apps and runs TaskUsageStatsList. Its results are sorted by foreground
 * time and all preselected. The button requires at least one checked app. runSaver then records
 * the time and the chosen packages in PreferenceUtils, starts the task, and plays a finishing
 * animation whose callback opens the result with the app count. An empty scan opens the result at
 * once, and animationRunning blocks back presses during both animations.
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
import com.midelin.app.booster.adapter.BatterySaverAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.task.TaskKillProgress;
import com.midelin.app.booster.task.TaskUsageStatsList;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.BatteryScanView;
import com.midelin.app.booster.widget.animate.Techniques;
import com.midelin.app.booster.widget.animate.YoYo;

import java.util.Collections;
import java.util.LinkedList;

public class BatterySaver extends BaseActivity {
    private TextView tvBtn;
    private TextView tvAppNum;
    private TextView tvFoundInfo;
    private LinearLayout layoutAppList;
    private CheckBox cbSelectAll;
    private TextView tvListTitle;
    private RecyclerView rvAppList;
    private BatteryScanView batteryScanView;
    private BatterySaverAdapter adapter;
    /**
     * Counts the apps that runSaver acts on, and is passed to the result screen; it is only ever
     * incremented.
     */
    private int saverAppCount;
    private boolean animationRunning = false;

    /**
     * Handed to BatterySaverAdapter once at creation and afterwards only refilled in place,
     * followed by notifyDataSetChanged.
     */
    private final LinkedList<AppInfo> apps = new LinkedList<>();

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, BatterySaver.class));
    }

    @Override
    protected String getClassName() {
        return BatterySaver.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        layoutAppList = findViewById(R.id.layout_app_found_list);
        batteryScanView = findViewById(R.id.battery_scan_view);
        tvFoundInfo = findViewById(R.id.tv_found_info);
        tvListTitle = findViewById(R.id.tv_list_title);
        tvBtn = findViewById(R.id.tv_btn);
        rvAppList = findViewById(R.id.rv_app_list);
        tvAppNum = findViewById(R.id.tv_app_num);
        cbSelectAll = findViewById(R.id.cb_select_all);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.battery_saver);

        batteryScanView.playAnimationStart();
        tvFoundInfo.setText(getResources().getString(R.string.saver_found));
        tvListTitle.setText(getResources().getString(R.string.saver_list_title));
        tvBtn.setText(getResources().getString(R.string.extend_battery_life));
        adapter = new BatterySaverAdapter(this, apps);
        rvAppList.setAdapter(adapter);
        getListAppRunning();
    }

    @Override
    protected void initListener() {
        tvBtn.setOnClickListener(v -> {
            // At least one item must be checked; otherwise checkEmptyItemSelect shows a toast and
            // nothing runs.
            if (checkEmptyItemSelect()) {
                runSaver();
            }
        });

        cbSelectAll.setOnClickListener(v -> {
            // Applies the checkbox's new state to every item, then redraws the list.
            setListStatusItem(cbSelectAll.isChecked());
            adapter.notifyDataSetChanged();
        });
    }

    public void getListAppRunning() {
        // Set before the task starts, so back is blocked for the whole scan.
        animationRunning = true;
        new TaskUsageStatsList(this, new TaskUsageStatsList.OnTaskListListener() {
            @Override
            public void onResult(LinkedList<AppInfo> appInfoLinkedList) {
                animationRunning = false;
                if (appInfoLinkedList.size() > 0) {
                    // Sorts in descending order of foreground time: with rhs at 5000 and lhs at
                    // 2000, the comparator gives 3000, so the app with 5000 comes first.
                    Collections.sort(appInfoLinkedList, (lhs, rhs) -> (int)(rhs.getTotalTimeInForeground() - lhs.getTotalTimeInForeground()));
                    apps.clear();
                    apps.addAll(appInfoLinkedList);
                    // Every app starts selected, and the select-all box is checked to match.
                    setListStatusItem(true);
                    cbSelectAll.setChecked(true);
                    adapter.notifyDataSetChanged();
                    tvAppNum.setText(String.valueOf(appInfoLinkedList.size()));
                    layoutAppList.setVisibility(View.VISIBLE);
                    batteryScanView.stopAnimationStart();
                } else {
                    // With nothing found, the result screen opens with code 10004 and no count.
                    tvBtn.setVisibility(View.GONE);
                    showResultActivity(new ResultInfo(10004));
                    finish();
                }
            }

            @Override
            public void onProgress(String s) {

            }
        }, TaskUsageStatsList.UsageType.USAGE_BATTERY_SAVER).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setListStatusItem(boolean status) {
        for (AppInfo appInfo : apps) {
            appInfo.setChecked(status);
        }
    }

    /**
     * Returns true at the first checked item, and shows the toast only when none is checked.
     */
    private boolean checkEmptyItemSelect() {
        for (AppInfo appInfo : apps) {
            if (appInfo.isChecked()) return true;
        }
        Toast.makeText(this, getString(R.string.empty_item_select), Toast.LENGTH_LONG).show();
        return false;
    }

    private void runSaver() {
        // The saver time is recorded before any app is processed.
        PreferenceUtils.getInstance().setBatterySaverTime();
        animationRunning = true;
        layoutAppList.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(batteryScanView);

        LinkedList<AppInfo> selectedList = new LinkedList<>();
        for (AppInfo appInfo : apps) {
            if (appInfo.isChecked()) {
                selectedList.add(appInfo);
                saverAppCount++;
                // Each selected package is stored in preferences as well as added to the list sent
                // to the task.
                PreferenceUtils.getInstance().setPackageSaver(appInfo.getPackageName());
            }
        }

        // The task runs in parallel with the animation, and the result screen follows the
        // animation callback rather than the task's completion.
        new TaskKillProgress(this, selectedList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        batteryScanView.playAnimationDone(selectedList, 300, () -> {
            // Cleared only when the finishing animation completes, so back stays blocked until the
            // result opens.
            animationRunning = false;
            showResult();
        });
        FirebaseManager.getInstance().batterySaver("Save");
    }

    @Override
    public void onBackPressed() {
        if (!animationRunning)
            super.onBackPressed();
    }

    public void showResult() {
        // Uses the same code as the empty-scan case, with the number of processed apps added.
        showResultActivity(new ResultInfo(10004).putExtraInt(saverAppCount));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_saver;
    }
}
