/*
 * Settings screen for app lock. It loads the stored on/off state, the lock-timing choice and the
 * hide-pattern flag into its widgets, then writes each later change back through PreferenceUtils.
 * Turning the lock on or off also starts or stops LockService and the alarm through
 * BackgroundServiceManager. Every change is logged to Firebase. Changing the pattern or the
 * security answer opens other screens, and a successful pattern reset reports back through request
 * code 212.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.service.BackgroundServiceManager;
import com.midelin.app.booster.service.LockService;
import com.midelin.app.booster.utils.PreferenceUtils;

public class LockSettingActivity extends BaseActivity {
    private TextView tvAppLockOnOff;
    private SwitchCompat scLockOnOff;
    private View layoutAppLockOthers;
    private SwitchCompat scHidePattern;
    private RadioGroup radioGroup;
    private View appLockChangePattern;
    private View appLockChangeSecurity;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LockSettingActivity.class));
    }

    @Override
    protected String getClassName() {
        return LockSettingActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvAppLockOnOff = findViewById(R.id.tv_app_lock_on_off);
        scLockOnOff = findViewById(R.id.sc_app_lock);
        layoutAppLockOthers = findViewById(R.id.layout_app_lock_others);
        scHidePattern = findViewById(R.id.sc_hide_pattern);
        radioGroup = findViewById(R.id.radio_group);
        appLockChangePattern = findViewById(R.id.app_lock_change_pattern);
        appLockChangeSecurity = findViewById(R.id.app_lock_change_security);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.settings);
        // on off app lock
        boolean appLockState = PreferenceUtils.getInstance().getAppLockState();
        // The state decides both the label and whether the remaining app-lock options are visible.
        if (appLockState) {
            tvAppLockOnOff.setText(getString(R.string.on));
            scLockOnOff.setChecked(true);
            layoutAppLockOthers.setVisibility(View.VISIBLE);
        } else {
            tvAppLockOnOff.setText(getString(R.string.off));
            scLockOnOff.setChecked(false);
            layoutAppLockOthers.setVisibility(View.GONE);
        }

        // lock when minimize
        boolean lockWhenMinimize = PreferenceUtils.getInstance().getLockImmediately();
        if (lockWhenMinimize) {
            // A true flag selects the minimize option and false selects the screen-off option.
            radioGroup.check(R.id.rb_minimize);
        } else {
            radioGroup.check(R.id.rb_screen_off);
        }
        // setChecked and check notify any listener already attached, so these calls write nothing
        // back only if initListener has not run yet.
        scHidePattern.setChecked(PreferenceUtils.getInstance().getLockIsHideLine());
    }

    @Override
    protected void initListener() {
        // on off app lock
        scLockOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stopping before starting means the service starts fresh even if it was already
            // running, and the alarm is started along with it.
            if (isChecked) {
                PreferenceUtils.getInstance().setAppLockState(true);
                tvAppLockOnOff.setText(getString(R.string.on));
                // The value equals the new state, so CompoundButton does not notify again and the
                // listener is not re-entered.
                scLockOnOff.setChecked(true);
                layoutAppLockOthers.setVisibility(View.VISIBLE);
                BackgroundServiceManager.getInstance().stopService(this, LockService.class);
                BackgroundServiceManager.getInstance().startService(this, LockService.class);
                BackgroundServiceManager.getInstance().startAlarmManager(this);
            } else {
                PreferenceUtils.getInstance().setAppLockState(false);
                tvAppLockOnOff.setText(getString(R.string.off));
                scLockOnOff.setChecked(false);
                layoutAppLockOthers.setVisibility(View.GONE);
                // Stops both the service and the alarm so that neither keeps running while the
                // lock is off.
                BackgroundServiceManager.getInstance().stopService(this, LockService.class);
                BackgroundServiceManager.getInstance().stopAlarmManager(this);
            }
            FirebaseManager.getInstance().selectContent(getClassName(), "scLockOnOff - " + isChecked);
        });
        // hide pattern
        scHidePattern.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setLockIsHideLine(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scHidePattern - " + isChecked);
        });

        // lock when minimize
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the minimize button, including the screen-off one, counts
            // as false.
            boolean lockWhenMinimize = checkedId == R.id.rb_minimize;
            PreferenceUtils.getInstance().setLockImmediately(lockWhenMinimize);
            // Writes the new value to the static field on LockService as well as to the
            // preference.
            LockService.lockWhenMinimize = lockWhenMinimize;
            FirebaseManager.getInstance().selectContent(getClassName(), "LockWhenAppMinimize - " + lockWhenMinimize);
        });

        // change pattern
        appLockChangePattern.setOnClickListener(v -> {
            Intent intent = new Intent(LockSettingActivity.this, PatternCreateActivity.class);
            // Request code 212 matches the check in onActivityResult.
            startActivityForResult(intent, 212);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // change security
        appLockChangeSecurity.setOnClickListener(v -> LockSecurityActivity.startActivity(this, LockSecurityActivity.TYPE_OPEN.SET_PASS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast appears only when a 212 request returns RESULT_OK. Cancellations and other codes
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == 212) {
            Toast.makeText(this, getString(R.string.pattern_reset_succeeded), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_settings;
    }
}
