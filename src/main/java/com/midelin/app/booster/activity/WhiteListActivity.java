/*
 * Lets the user mark installed apps for the antivirus whitelist. initData loads the stored package
 * list and starts TaskLoadAppList in the background. When the apps arrive, the ones already
 * whitelisted are checked and sorted to the top. Each checkbox click updates packageList and saves
 * the whole list straight away, so the toolbar check only has to close the screen.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.WhiteListAdapter;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.task.TaskLoadAppList;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.util.Collections;
import java.util.LinkedList;

public class WhiteListActivity extends BaseActivity{
    /**
     * Final and given to the adapter, so a load refills it with clear and addAll and then notifies
     * the adapter, rather than replacing it.
     */
    private final LinkedList<AppInfo> apps = new LinkedList<>();
    /**
     * Replaced in initData by the stored whitelist. It is the working copy that every checkbox
     * click changes and saves back.
     */
    private LinkedList<String> packageList = new LinkedList<>();
    private WhiteListAdapter adapter;
    private ImageView toolbarOption;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WhiteListActivity.class));
    }

    @Override
    protected String getClassName() {
        return WhiteListActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.white_list);
        toolbarOption.setVisibility(View.VISIBLE);
        toolbarOption.setImageResource(R.drawable.ic_check);

        packageList = PreferenceUtils.getInstance().getVirusWhiteList();

        adapter = new WhiteListAdapter(this, apps);
        recyclerView.setAdapter(adapter);

        getListAppRunning();
    }

    @Override
    protected void initListener() {
        toolbarOption.setOnClickListener(v -> finish());

        // Flips the app's checked state first, then changes the list to match. The contains check
        // keeps a package from being added twice, and remove drops the first matching entry.
        adapter.setOnCheckBoxClickListener(appInfo -> {
            appInfo.setChecked(!appInfo.isChecked());
            String packageName = appInfo.getPackageName();

            if (appInfo.isChecked()) {
                if (!packageList.contains(packageName)) {
                    packageList.add(packageName);
                }
            } else {
                packageList.remove(packageName);
            }
            PreferenceUtils.getInstance().setVirusWhiteList(packageList);
        });
    }

    private void getListAppRunning() {
        // The callback refills the shared list, marks whitelisted apps only when a whitelist
        // exists, and then swaps the progress bar for the list.
        new TaskLoadAppList(this, true, list -> {
            if (apps != null) {
                apps.clear();
                apps.addAll(list);
                if (!packageList.isEmpty()) {
                    filterList();
                }
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each app's package name is compared with every whitelisted name, and the inner loop stops at
     * the first match. Apps are never unchecked here.
     */
    private void filterList() {
        // Update checked
        for (AppInfo appInfo : apps) {
            for (String packageName : packageList) {
                if (appInfo.getPackageName().equals(packageName)) {
                    appInfo.setChecked(true);
                    break;
                }
            }
        }
        // Sort list
        Collections.sort(apps, (o1, o2) -> Boolean.compare(o2.isChecked(), o1.isChecked()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_white_list;
    }
}
