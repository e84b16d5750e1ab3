/*
 * Lists installed apps in user and system tabs and offers a case-insensitive name search over
 * them. initData registers this activity with ObserverUtils and starts TaskLoadAppList. The task's
 * callback stores the list in appInfoList and rebuilds the tabs through updateListFragment. A
 * package-change notification repeats the load, and onDestroy removes the registration. The public
 * search method filters whichever list was loaded last, using findStr for the substring test.
 */
package com.midelin.app.booster.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.adapter.FragmentPagerAdapter;
import com.midelin.app.booster.dialog.DialogAppManagerSearch;
import com.midelin.app.booster.fragment.AppManagerListFragment;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.observer.ObserverActionPackageChanged;
import com.midelin.app.booster.observer.ObserverInterface;
import com.midelin.app.booster.task.TaskLoadAppList;
import com.midelin.app.booster.utils.ObserverUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AppManager extends BaseActivity implements ObserverInterface {
    private TextView tvEditSearch;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DialogAppManagerSearch dialogAppManagerSearch;
    private ProgressBar progressBar;

    /**
     * Null until the first load completes; search over a null list throws inside its try block and
     * returns an empty result.
     */
    private LinkedList<AppInfo> appInfoList;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AppManager.class));
    }

    @Override
    protected String getClassName() {
        return AppManager.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvEditSearch = findViewById(R.id.tv_edit_search);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.app_manager);
        // Paired with removeObserver in onDestroy.
        ObserverUtils.getInstance().registerObserver(this);
        dialogAppManagerSearch = new DialogAppManagerSearch(this);

        getListAppRunning();
    }

    @Override
    protected void initListener() {
        tvEditSearch.setOnClickListener(v -> dialogAppManagerSearch.show());
        dialogAppManagerSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void notifyAction(Object data) {
        // Only package-change actions trigger a reload; any other payload is ignored.
        if (data instanceof ObserverActionPackageChanged) {
            getListAppRunning();
        }
    }

    private void getListAppRunning() {
        // The bar stays visible until updateListFragment hides it after the new tabs are
        // installed.
        progressBar.setVisibility(View.VISIBLE);
        new TaskLoadAppList(this, false, appInfoList -> {
            this.appInfoList = appInfoList;
            updateListFragment();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Builds user and system lists with counts in the tab titles, user tab first; fragment order
     * must match title order.
     */
    private void updateListFragment() {
        LinkedList<AppInfo> systemAppList = new LinkedList<>();
        LinkedList<AppInfo> userAppList = new LinkedList<>();
        int userAppNumber = 0;
        int systemAppNumber = 0;
        for (AppInfo appInfo : appInfoList) {
            if (appInfo.isUserApp()) {
                userAppList.add(appInfo);
                userAppNumber++;
            } else {
                systemAppList.add(appInfo);
                systemAppNumber++;
            }
        }

        List<String> titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.users_apps) + " (" + userAppNumber + ")");
        titleList.add(getResources().getString(R.string.system_apps) + " (" + systemAppNumber + ")");


        AppManagerListFragment systemApps = new AppManagerListFragment(systemAppList);
        AppManagerListFragment userApps = new AppManagerListFragment(userAppList);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(userApps);
        fragmentList.add(systemApps);

        FragmentPagerAdapter fragmentPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentPageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Hidden only after the adapter and tabs are set, so the bar covers the whole rebuild.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Upper-cases both sides, so "cam" matches "Camera". An empty keyword makes findStr return 0,
     * so every app matches. An exception, such as a null name, stops the loop and returns only the
     * matches collected so far.
     */
    public LinkedList<AppInfo> search(String keyword) {
        LinkedList<AppInfo> result = new LinkedList<>();
        int pos = 0;
        try {
            for (AppInfo appInfo : appInfoList) {
                pos = findStr(appInfo.getAppName().toUpperCase(), keyword.toUpperCase());
                if (pos != -1) {
                    result.add(appInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the start index of the first occurrence of pStrFind in pStrCurrent, or -1. A
     * keyword-length window slides across the text, and each window is looked up in a map holding
     * only the keyword. For example, "CAMERA" with "MER" checks CAM, AME, MER and returns 2.
     */
    private int findStr(String pStrCurrent, String pStrFind) {
        int length = pStrFind.length();
        if (length == 0) return 0;
        // A text shorter than the keyword cannot contain it, and this check also keeps the loop
        // bound below from going negative.
        if (pStrCurrent.length() < pStrFind.length()) return -1;
        HashMap<String, Integer> patterns = new HashMap<>();
        patterns.put(pStrFind, 0);

        // The bound is inclusive so the last window, ending at the text's end, is checked; with
        // lengths 6 and 3, i runs from 0 to 3.
        for (int i = 0; i <= pStrCurrent.length() - pStrFind.length(); i++) {
            String text = pStrCurrent.substring(i, i + pStrFind.length());
            if (patterns.containsKey(text))
                return i;
        }

        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the registration stops notifyAction from reaching this activity after it is
        // destroyed.
        ObserverUtils.getInstance().removeObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_manager;
    }
}
