/*
 * Lists installed apps in two tabs, user apps and system apps, each backed by an
 * AppLockListFragment, and acts as the view for LockPresenter. initViews creates the presenter and
 * asks it to load app info. The presenter answers through loadAppInfoSuccess, which rebuilds the
 * tabs, and through showProgressbar. initData makes sure LockService is running and starts the
 * alarm through BackgroundServiceManager. Dismissing the search dialog triggers a fresh load, so
 * the tabs reflect whatever changed there.
 */
package com.midelin.app.booster.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.midelin.app.booster.R;
import com.midelin.app.booster.activity.BaseActivity;
import com.midelin.app.booster.activity.LockSettingActivity;
import com.midelin.app.booster.adapter.FragmentPagerAdapter;
import com.midelin.app.booster.contract.LockContract;
import com.midelin.app.booster.dialog.DialogAppLockSearch;
import com.midelin.app.booster.fragment.AppLockListFragment;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.presenter.LockPresenter;
import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppLock extends BaseActivity implements LockContract.View {

    private ImageView toolbarOption;
    private TextView tvEditSearch;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DialogAppLockSearch dialogAppLockSearch;
    private ProgressBar progressBar;
    private LockPresenter lockPresenter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AppLock.class));
    }

    @Override
    protected String getClassName() {
        return AppLock.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        tvEditSearch = findViewById(R.id.tv_edit_search);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        progressBar = findViewById(R.id.progress_bar);

        // The activity is passed both as context and as the contract view, so results come back to
        // loadAppInfoSuccess here.
        lockPresenter = new LockPresenter(this, this);
        lockPresenter.loadAppLockInfo(this);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.app_lock);
        toolbarOption.setVisibility(View.VISIBLE);
        toolbarOption.setImageResource(R.drawable.ic_settings);
        // initListener dereferences this dialog to attach its dismiss listener, so it must exist
        // before listeners are set.
        dialogAppLockSearch = new DialogAppLockSearch(this);
        // The service is started only when it is not already running, to avoid a second start; the
        // alarm is started on every entry.
        if (!BackgroundServiceManager.getInstance().isServiceRunning(this, LockService.class)) {
            BackgroundServiceManager.getInstance().startService(this, LockService.class);
        }
        BackgroundServiceManager.getInstance().startAlarmManager(this);
    }

    @Override
    protected void initListener() {
        toolbarOption.setOnClickListener(v -> LockSettingActivity.startActivity(this));
        tvEditSearch.setOnClickListener(v -> dialogAppLockSearch.show());
        dialogAppLockSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reloads through the presenter after each dismissal; each reload builds a new
                // adapter that replaces the old one.
                lockPresenter.loadAppLockInfo(AppLock.this);
            }
        });
    }


    @Override
    public void loadAppInfoSuccess(LinkedList<AppInfo> appInfoLinkedList) {
        LinkedList<AppInfo> systemAppList = new LinkedList<>();
        LinkedList<AppInfo> userAppList = new LinkedList<>();
        int userAppNumber = 0;
        int systemAppNumber = 0;
        for (AppInfo appInfo : appInfoLinkedList) {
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


        AppLockListFragment systemApplock = new AppLockListFragment(systemAppList);
        AppLockListFragment userApplock = new AppLockListFragment(userAppList);

        // The fragment order, user first and then system, must match the order of titleList or the
        // tabs would carry the wrong labels.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(userApplock);
        fragmentList.add(systemApplock);

        FragmentPagerAdapter fragmentPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentPageAdapter);
        // Binds the tabs to the pager after the adapter is set, so the titles are taken from the
        // new adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showProgressbar(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar gives up its layout space.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock;
    }
}
