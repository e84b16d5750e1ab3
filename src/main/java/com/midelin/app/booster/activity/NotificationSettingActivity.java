/*
 * Lets the user switch notification cleaning on or off and pick which apps' package names go into
 * the saved notification list, split into a social group and an other group, each with a group
 * switch. initData reads the first-run flag and saved list, binds both adapters to listSocial and
 * listThird, and loads apps on the thread-pool executor. The load callback fills the lists, marks
 * saved apps through filter and sets the switches. initListener needs those adapters, so it must
 * run after initData. Every toggle keeps each AppInfo's checked flag and packageListSave in step
 * and writes the list back to preferences.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.NotificationAppAdapter;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.screen.NotificationClean;
import com.midelin.app.booster.service.NotificationServiceListener;
import com.midelin.app.booster.task.TaskLoadAppList;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

public class NotificationSettingActivity extends BaseActivity {

    private ImageView toolbarOption;

    private View layoutList;
    private View layoutSocial;
    private View layoutThird;
    private RecyclerView rcvSocial;
    private RecyclerView rcvThird;
    private SwitchCompat scSocial;
    private SwitchCompat scThird;
    private SwitchCompat scNotificationClean;
    private ProgressBar progressBar;
    /**
     * Read from the EXTRA_TYPE extra; true on the first-run path, which preselects social apps and
     * opens NotificationClean when the check is tapped.
     */
    private boolean isFirst;

    /**
     * Backing lists handed to the two adapters; the load callback clears and refills them in
     * place, so the adapters must be notified after each change.
     */
    private final LinkedList<AppInfo> listSocial = new LinkedList<>();
    private final LinkedList<AppInfo> listThird = new LinkedList<>();
    private NotificationAppAdapter thirdAdapter;
    private NotificationAppAdapter socialAdapter;
    /**
     * Package names the user has chosen, shared by all toggle listeners; each adds a name only if
     * absent, removes it on uncheck and saves the full list to preferences.
     */
    private LinkedList<String> packageListSave = new LinkedList<>();

    /**
     * Passes isFirst under EXTRA_TYPE; initData reads it back with false as the default, so a
     * start without the extra takes the normal path.
     */
    public static void startActivity(Context context, boolean isFirst) {
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        intent.putExtra("EXTRA_TYPE", isFirst);
        context.startActivity(intent);
    }

    @Override
    protected String getClassName() {
        return NotificationSettingActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle(R.string.notification_setting);
        toolbarOption = findViewById(R.id.iv_toolbar_option);
        toolbarOption.setVisibility(View.VISIBLE);
        toolbarOption.setImageResource(R.drawable.ic_check);

        scNotificationClean = findViewById(R.id.sc_notification_clean);

        layoutList = findViewById(R.id.layout_list);
        layoutSocial = findViewById(R.id.layout_social);
        scSocial = findViewById(R.id.sc_social);
        rcvSocial = findViewById(R.id.rcv_social);

        layoutThird = findViewById(R.id.layout_third);
        scThird = findViewById(R.id.sc_third);
        rcvThird = findViewById(R.id.rcv_third);

        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initData() {
        isFirst = getIntent().getBooleanExtra("EXTRA_TYPE", false);
        packageListSave = PreferenceUtils.getInstance().getAppNotificationList();

        socialAdapter = new NotificationAppAdapter(this, listSocial);
        rcvSocial.setAdapter(socialAdapter);

        thirdAdapter = new NotificationAppAdapter(this, listThird);
        rcvThird.setAdapter(thirdAdapter);

        // First run shows the list at full opacity, marks the feature as used, turns cleaning on
        // in both the preference and the switch, and logs the use; otherwise the switch mirrors
        // the saved preference.
        if (isFirst) {
            setStateListApp(true);
            PreferenceUtils.getInstance().setUsedNotification();
            PreferenceUtils.getInstance().setNotificationClean(true);
            scNotificationClean.setChecked(true);
            FirebaseManager.getInstance().notificationCleanUsed();
        } else {
            scNotificationClean.setChecked(PreferenceUtils.getInstance().canNotificationClean());
        }

        // The callback clears both lists before refilling, so a repeated load does not duplicate
        // entries; an app goes to listSocial when SystemUtils.isSocialApp accepts its package,
        // else to listThird.
        new TaskLoadAppList(this, false, listApp -> {
            listSocial.clear();
            listThird.clear();

            // With an empty result the group layouts keep their earlier visibility, filter is
            // skipped and the adapters are not notified, but the progress bar is still hidden.
            if (!listApp.isEmpty()) {
                for (AppInfo appInfo : listApp) {
                    if (SystemUtils.isSocialApp(appInfo.getPackageName())) {
                        listSocial.add(appInfo);
                    } else {
                        listThird.add(appInfo);
                    }
                }

                if (!listSocial.isEmpty()) {
                    layoutSocial.setVisibility(View.VISIBLE);
                }

                if (!listThird.isEmpty()) {
                    layoutThird.setVisibility(View.VISIBLE);
                }

                // filter needs both lists already filled, since it matches saved names against
                // them and compares its counts with their sizes.
                filter();

                setStateListApp(PreferenceUtils.getInstance().canNotificationClean());
                socialAdapter.notifyDataSetChanged();
                thirdAdapter.notifyDataSetChanged();
            }

            progressBar.setVisibility(View.GONE);

            // Runs after filter, so on first run it overrides filter's social switch: every social
            // app is checked, added to packageListSave if missing, and the list is saved even when
            // listSocial is empty.
            if (isFirst) {
                for (AppInfo appInfo : listSocial) {
                    appInfo.setChecked(true);
                    String packageName = appInfo.getPackageName();
                    if (!packageListSave.contains(packageName)) {
                        packageListSave.add(packageName);
                    }
                }
                socialAdapter.notifyDataSetChanged();
                scSocial.setChecked(true);
                PreferenceUtils.getInstance().setAppNotificationList(packageListSave);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting;
    }

    @Override
    protected void initListener() {
        // Finishes on every tap; on first run it first asks the running listener service, if there
        // is one, to reload current notifications and then opens NotificationClean.
        toolbarOption.setOnClickListener(v -> {
            if (isFirst) {
                if (NotificationServiceListener.getInstance() != null) {
                    NotificationServiceListener.getInstance().loadCurrentNotification();
                }
                NotificationClean.startActivity(this);
            }
            finish();
        });

        scNotificationClean.setOnClickListener(v -> {
            // The switch has already flipped when the click arrives, so isChecked gives the new
            // state used for both the dim level and the saved preference.
            setStateListApp(scNotificationClean.isChecked());
            PreferenceUtils.getInstance().setNotificationClean(scNotificationClean.isChecked());

            // Notifications are scanned only when the switch is on and the listener service is
            // running; every other case cancels the clean notification.
            if (scNotificationClean.isChecked() && NotificationServiceListener.getInstance() != null) {
                NotificationServiceListener.getInstance().loadCurrentNotification();
            } else {
                NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_CLEAN);
            }
        });

        // Flips one app and updates packageListSave to match; the group switch turns on only when
        // every social app is checked and turns off as soon as one is unchecked. Example: with
        // three social apps, two checked, checking the third sets scSocial on.
        socialAdapter.setOnSwitchCompatClickListener(appInfo -> {
            appInfo.setChecked(!appInfo.isChecked());
            String packageName = appInfo.getPackageName();
            if (appInfo.isChecked()) {
                if (!packageListSave.contains(packageName)) {
                    packageListSave.add(packageName);
                }
            } else {
                packageListSave.remove(packageName);
            }
            PreferenceUtils.getInstance().setAppNotificationList(packageListSave);

            if (appInfo.isChecked()) {
                boolean isAllCheck = true;
                for (AppInfo appInfo1 : listSocial) {
                    if (!appInfo1.isChecked()) {
                        isAllCheck = false;
                        break;
                    }
                }
                if (isAllCheck) {
                    scSocial.setChecked(true);
                }
            } else {
                scSocial.setChecked(false);
            }
        });

        // Same logic as the social listener, applied to listThird and scThird.
        thirdAdapter.setOnSwitchCompatClickListener(appInfo -> {
            appInfo.setChecked(!appInfo.isChecked());
            String packageName = appInfo.getPackageName();
            if (appInfo.isChecked()) {
                if (!packageListSave.contains(packageName)) {
                    packageListSave.add(packageName);
                }
            } else {
                packageListSave.remove(packageName);
            }
            PreferenceUtils.getInstance().setAppNotificationList(packageListSave);

            if (appInfo.isChecked()) {
                boolean isAllCheck = true;
                for (AppInfo appInfo1 : listThird) {
                    if (!appInfo1.isChecked()) {
                        isAllCheck = false;
                        break;
                    }
                }
                if (isAllCheck) {
                    scThird.setChecked(true);
                }
            } else {
                scThird.setChecked(false);
            }
        });

        // Applies the switch's new state to every social app, adding missing names or removing
        // them, then redraws the list and saves once after the loop.
        scSocial.setOnClickListener(v -> {
            for (AppInfo appInfo : listSocial) {
                appInfo.setChecked(scSocial.isChecked());
                String packageName = appInfo.getPackageName();
                if (appInfo.isChecked()) {
                    if (!packageListSave.contains(packageName)) {
                        packageListSave.add(packageName);
                    }
                } else {
                    packageListSave.remove(packageName);
                }
            }
            socialAdapter.notifyDataSetChanged();
            PreferenceUtils.getInstance().setAppNotificationList(packageListSave);
        });

        // Same as the social group switch, for listThird and thirdAdapter.
        scThird.setOnClickListener(v -> {
            for (AppInfo appInfo : listThird) {
                appInfo.setChecked(scThird.isChecked());
                String packageName = appInfo.getPackageName();
                if (appInfo.isChecked()) {
                    if (!packageListSave.contains(packageName)) {
                        packageListSave.add(packageName);
                    }
                } else {
                    packageListSave.remove(packageName);
                }
            }
            thirdAdapter.notifyDataSetChanged();
            PreferenceUtils.getInstance().setAppNotificationList(packageListSave);
        });
    }

    // Marks saved packages as checked and turns on a group switch when all its apps are checked
    private void filter() {
        // Each saved name is matched case-insensitively, first against social apps and only if not
        // found there against the other group; a name matching no loaded app is counted in neither
        // group.
        int countCheckSocial = 0;
        int countCheckThird = 0;
        for (String savedPackageName : packageListSave) {
            boolean isFound = false;
            for (AppInfo appInfo : listSocial) {
                if (appInfo.getPackageName().equalsIgnoreCase(savedPackageName)) {
                    appInfo.setChecked(true);
                    countCheckSocial++;
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                for (AppInfo appInfo : listThird) {
                    if (appInfo.getPackageName().equalsIgnoreCase(savedPackageName)) {
                        appInfo.setChecked(true);
                        countCheckThird++;
                        break;
                    }
                }
            }
        }

        // A group switch is on when its checked count equals its size: three social apps with two
        // saved gives 2 versus 3, so off; an empty group gives 0 versus 0, so on.
        scSocial.setChecked(countCheckSocial == listSocial.size());
        scThird.setChecked(countCheckThird == listThird.size());
    }

    /**
     * Only changes the list's alpha, 1 when enabled and 0.6 when not.
     */
    private void setStateListApp(boolean isEnable) {
        layoutList.setAlpha(isEnable ? 1f : 0.6f);
    }
}
