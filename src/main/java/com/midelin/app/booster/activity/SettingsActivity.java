/*
 * Settings screen that shows each stored preference from the PreferenceUtils singleton and saves
 * the user's changes back to it. initData copies the stored values into the labels and switches,
 * and initListener attaches the handlers that write each change and log a select-content event
 * through FirebaseManager. Calls to setChecked in initData only avoid triggering those handlers if
 * they run before initListener. Notification cleaning and the install and uninstall reminders are
 * only switched on inside callbacks passed to the permission helpers. Times are stored as one int,
 * hour * 100 + minute.
 */
package com.midelin.app.booster.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.dialog.DialogRadioSelect;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.service.NotificationServiceListener;
import com.midelin.app.booster.utils.LocalizationUtils;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

/**
 * Back navigation depends on the int EXTRA_TYPE of the launching intent, and request code 212 is
 * the only activity result it reacts to.
 */
public class SettingsActivity extends BaseActivity {
    private View tempUnitSetting;
    private TextView tvTemp;

    private View languageSetting;
    private TextView tvLanguage;

    private TextView tvNotificationOnOff;
    private SwitchCompat scNotificationClean;
    /**
     * notificationStart and notificationStop rows are shown only while notification cleaning is
     * on, and hidden (GONE) otherwise.
     */
    private View notificationStart;
    private TextView tvStart;
    private View notificationStop;
    private TextView tvStop;

    private SwitchCompat scJunkReminder;
    private SwitchCompat scBoostReminder;
    private SwitchCompat scCoolerReminder;
    private SwitchCompat scSaverReminder;
    private SwitchCompat scInstallReminder;
    private SwitchCompat scUninstallReminder;

    private SwitchCompat scRealTimeProtection;
    private SwitchCompat scUpdateDatabase;
    private View antivirusSetting;

    /**
     * Launches with no extras, so EXTRA_TYPE reads as 0 in onBackPressed and back uses the default
     * behaviour.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected String getClassName() {
        return SettingsActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tempUnitSetting = findViewById(R.id.temp_unit_setting);
        tvTemp = findViewById(R.id.tv_temp);

        languageSetting = findViewById(R.id.language_setting);
        tvLanguage = findViewById(R.id.tv_language);

        tvNotificationOnOff = findViewById(R.id.tv_notification_on_off);
        scNotificationClean = findViewById(R.id.sc_notification_clean);
        notificationStart = findViewById(R.id.notification_start);
        tvStart = findViewById(R.id.tv_start);
        notificationStop = findViewById(R.id.notification_stop);
        tvStop = findViewById(R.id.tv_stop);

        scJunkReminder = findViewById(R.id.sc_junk_reminder);
        scBoostReminder = findViewById(R.id.sc_boost_reminder);
        scCoolerReminder = findViewById(R.id.sc_cpu_reminder);
        scSaverReminder = findViewById(R.id.sc_battery_reminder);
        scInstallReminder = findViewById(R.id.sc_install_reminder);
        scUninstallReminder = findViewById(R.id.sc_uninstall_reminder);

        scRealTimeProtection = findViewById(R.id.sc_real_time_protection);
        scUpdateDatabase = findViewById(R.id.sc_update_database);
        antivirusSetting = findViewById(R.id.anti_virus_setting);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.settings);

        // The stored unit index is turned into its symbol by getTempUnit: 1 gives °F, and any
        // other value gives °C.
        tvTemp.setText(getTempUnit(PreferenceUtils.getInstance().getTempUnit()));
        tvLanguage.setText(LocalizationUtils.getLanguageLabel(this));

        // Keeps the switch, the on/off label and the visibility of the start/stop rows consistent
        // with the stored flag, as the switch listener does on each toggle.
        if (PreferenceUtils.getInstance().canNotificationClean()) {
            tvNotificationOnOff.setText(R.string.on);
            scNotificationClean.setChecked(true);
            notificationStart.setVisibility(View.VISIBLE);
            notificationStop.setVisibility(View.VISIBLE);
        } else {
            tvNotificationOnOff.setText(R.string.off);
            scNotificationClean.setChecked(false);
            notificationStart.setVisibility(View.GONE);
            notificationStop.setVisibility(View.GONE);
        }

        // Both values use the hour * 100 + minute encoding written by the time pickers below, for
        // example 2230 for 22:30.
        tvStart.setText(SystemUtils.formatNotificationStart(PreferenceUtils.getInstance().getNotificationStart()));
        tvStop.setText(SystemUtils.formatNotificationStart(PreferenceUtils.getInstance().getNotificationStop()));

        scJunkReminder.setChecked(PreferenceUtils.getInstance().getJunkRemind());
        scBoostReminder.setChecked(PreferenceUtils.getInstance().getBoostRemind());
        scCoolerReminder.setChecked(PreferenceUtils.getInstance().getCoolerRemind());
        scSaverReminder.setChecked(PreferenceUtils.getInstance().getSaverRemind());
        scInstallReminder.setChecked(PreferenceUtils.getInstance().getInstallRemind());
        scUninstallReminder.setChecked(PreferenceUtils.getInstance().getUninstallRemind());

        scRealTimeProtection.setChecked(PreferenceUtils.getInstance().getRealTimeProtection());
        scUpdateDatabase.setChecked(PreferenceUtils.getInstance().getUpdateDatabase());

    }

    @Override
    protected void initListener() {
        // The radio index chosen in the dialog is stored directly as the unit. The broadcast's
        // boolean EXTRA_TYPE is true only for index 0 (°C). For example, picking index 1 stores 1,
        // shows °F, sends false and logs "TemperatureUnit - °F".
        tempUnitSetting.setOnClickListener(v ->
                new DialogRadioSelect.Builder()
                    .setLayoutId(R.layout.dialog_temp_unit)
                    .setTitle(getResources().getString(R.string.temperature_unit))
                    .setSelect(PreferenceUtils.getInstance().getTempUnit())
                    .setOnRadioButtonCheckedChanged(radioIndex -> {

                        PreferenceUtils.getInstance().setTempUnit(radioIndex);
                        tvTemp.setText(getTempUnit(radioIndex));
                        Intent intent = new Intent("ACTION_TEMP_UNIT_CHANGED");
                        intent.putExtra("EXTRA_TYPE", radioIndex == 0);
                        sendBroadcast(intent);
                        FirebaseManager.getInstance().selectContent(getClassName(), "TemperatureUnit - " + getTempUnit(radioIndex));

                    }).build().show(getSupportFragmentManager(), DialogRadioSelect.class.getName()));

        languageSetting.setOnClickListener(v -> LanguageSettingActivity.startActivity(this));

        // Turning the switch on changes nothing right away: the stored flag, the label and the row
        // visibility change only when requestNotificationPermission runs the callback. The
        // analytics event is logged with isChecked in both branches.
        scNotificationClean.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                try {
                    requestNotificationPermission(() -> {
                        // getInstance can return null, so current notifications are loaded only
                        // when an instance exists.
                        if (NotificationServiceListener.getInstance() != null) {
                            NotificationServiceListener.getInstance().loadCurrentNotification();
                        }
                        PreferenceUtils.getInstance().setNotificationClean(true);
                        tvNotificationOnOff.setText(R.string.on);
                        notificationStart.setVisibility(View.VISIBLE);
                        notificationStop.setVisibility(View.VISIBLE);
                        return null;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PreferenceUtils.getInstance().setNotificationClean(false);
                tvNotificationOnOff.setText(R.string.off);
                notificationStart.setVisibility(View.GONE);
                notificationStop.setVisibility(View.GONE);
                // Turning cleaning off also removes any clean notification already posted under
                // NOTIFICATION_ID_CLEAN.
                NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_CLEAN);
            }
            FirebaseManager.getInstance().selectContent(getClassName(), "scNotificationClean - " + isChecked);
        });

        // The stored int is split back into hour and minute for the 24-hour picker. For example,
        // 2230 gives 2230/100 = 22 and 2230%100 = 30.
        notificationStart.setOnClickListener(v -> {
            int start = PreferenceUtils.getInstance().getNotificationStart();
            TimePickerDialog dialog = new TimePickerDialog(this,
                    (timePicker, hour, minute) -> {
                        // Re-encodes the picked time, so 7:05 is stored as 705 and shown as
                        // "07:05" because of the %02d padding.
                        PreferenceUtils.getInstance().setNotificationStart(hour * 100 + minute);
                        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                        tvStart.setText(time);
                        FirebaseManager.getInstance().selectContent(getClassName(), "NotificationStartAt - " + time);
                    }, start/100, start%100, true);
            dialog.setTitle(getString(R.string.start_at));
            dialog.show();
        });

        // Works like the start picker but reads and writes the stop time. The label is updated
        // directly instead of through SystemUtils.
        notificationStop.setOnClickListener(v -> {
            int stop = PreferenceUtils.getInstance().getNotificationStop();
            TimePickerDialog dialog = new TimePickerDialog(this,
                    (timePicker, hour, minute) -> {
                        PreferenceUtils.getInstance().setNotificationStop(hour * 100 + minute);
                        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                        tvStop.setText(time);
                        FirebaseManager.getInstance().selectContent(getClassName(), "NotificationStopAt - " + time);
                    }, stop/100, stop%100, true);
            dialog.setTitle(getString(R.string.stop_at));
            dialog.show();
        });

        // These reminder switches save their state and log it straight away, with no permission
        // step.
        scJunkReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setJunkRemind(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scJunkReminder - " + isChecked);
        });

        scBoostReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setBoostRemind(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scBoostReminder - " + isChecked);
        });

        scCoolerReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setCoolerRemind(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scCoolerReminder - " + isChecked);
        });

        scSaverReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setSaverRemind(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scSaverReminder - " + isChecked);
        });

        // Enabling needs two permissions in turn. The storage request is made only inside the
        // floating-permission callback, and the preference is set to true only in the innermost
        // callback. Disabling writes false at once.
        scInstallReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                try {
                    requestFloatingPermission(() -> {
                        requestStoragePermission(() -> {
                            PreferenceUtils.getInstance().setInstallRemind(true);
                            return null;
                        });
                        return null;
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PreferenceUtils.getInstance().setInstallRemind(false);
            }
            FirebaseManager.getInstance().selectContent(getClassName(), "scInstallReminder - " + isChecked);
        });

        // Needs only the storage permission before the flag is stored as true. Turning it off
        // stores false immediately.
        scUninstallReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                try {
                    requestStoragePermission(() -> {
                        PreferenceUtils.getInstance().setUninstallRemind(true);
                        return null;
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PreferenceUtils.getInstance().setUninstallRemind(false);
            }
            FirebaseManager.getInstance().selectContent(getClassName(), "scUninstallReminder - " + isChecked);
        });

        scRealTimeProtection.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setRealTimeProtection(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scRealTimeProtection - " + isChecked);
        });

        scUpdateDatabase.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.getInstance().setUpdateDatabase(isChecked);
            FirebaseManager.getInstance().selectContent(getClassName(), "scUpdateDatabase - " + isChecked);
        });

        // Opens the screen where individual apps are added to or removed from the antivirus
        // whitelist.
        antivirusSetting.setOnClickListener(v -> WhiteListActivity.startActivity(this));

    }

    @Override
    public void onBackPressed() {
        // This int EXTRA_TYPE comes from the intent that launched this screen and has nothing to
        // do with the boolean extra of the same name in the temperature broadcast. A value of 1
        // sends back to MainActivity, with CLEAR_TOP removing any activities above an existing
        // instance. Any other value uses normal back handling.
        int type = getIntent().getIntExtra("EXTRA_TYPE", 0);
        if (type == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, R.anim.push_out_right);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 212 shows the pattern-reset toast. Every other
        // result is handled only by super.
        if (resultCode == RESULT_OK && requestCode == 212) {
            Toast.makeText(this, getString(R.string.pattern_reset_succeeded), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the stored unit index to its symbol. Only 1 means Fahrenheit, and 0 or any other value
     * falls back to Celsius.
     */
    private String getTempUnit(int type) {
        if (type == 1) return "°F";
        return "°C";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }
}
