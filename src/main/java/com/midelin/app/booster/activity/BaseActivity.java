package com.midelin.app.booster.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.midelin.app.booster.R;
import com.midelin.app.booster.application.MyApplication;
import com.midelin.app.booster.dialog.DialogRequestPermission;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.model.ResultInfo;
import com.midelin.app.booster.utils.LocalizationUtils;

import java.util.concurrent.Callable;

/**
 * Base of every screen. onCreate tracks the activity in MyApplication, sets the layout and then
 * runs initViews, initData and initListener in that order before logging the screen view.
 * The request*Permission helpers run their callback once the access is granted.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_STORAGE = 1001;

    /**
     * The access asked for in the system settings and the callback waiting for it. Both are set
     * when the user accepts the explanation dialog and cleared on the next check.
     */
    private String pendingPermission;
    private Callable<Void> pendingCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Activities take the saved language too, not only the application context.
        super.attachBaseContext(LocalizationUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().doForCreate(this);
        setContentView(getLayoutId());
        // Wired before initViews, so layouts with the shared toolbar get a working back button
        // even when the screen never sets a title.
        initToolbarBack();
        initViews(savedInstanceState);
        initData();
        initListener();
        // After initData, which may choose what gets logged.
        logScreenView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system settings screen: the callback runs only if access was given.
        checkPendingPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().doForFinish(this);
    }

    /**
     * Called by MyApplication.clearAllActivity while it walks its list, possibly off the main
     * thread, so this only finishes; onDestroy removes the entry later.
     */
    public void clear() {
        runOnUiThread(this::finish);
    }

    protected abstract int getLayoutId();

    protected abstract String getClassName();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    protected String getScreenName() {
        // Keeps the part after the last dot, so "a.b.MainActivity" becomes "MainActivity".
        String[] names = getClassName().split("\\.");
        return names[names.length - 1];
    }

    protected void logScreenView() {
        FirebaseManager.getInstance().screenView(getScreenName());
    }

    /**
     * Sets the shared toolbar's title. Layouts without that toolbar are left alone.
     */
    protected void setToolbarTitle(@StringRes int resId) {
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(resId);
        }
        initToolbarBack();
    }

    private void initToolbarBack() {
        View ivBack = findViewById(R.id.iv_toolbar_back);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> onBackPressed());
        }
    }

    protected void showResultActivity(ResultInfo info) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("EXTRA_TYPE", info);
        startActivity(intent);
    }

    /**
     * Lays the fragment over the whole content and puts it on the back stack, so Back or
     * popBackStack removes it again.
     */
    protected void addFragmentWithTag(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    protected void requestUsagePermission(Callable<Void> callable) throws Exception {
        requestPermission(Settings.ACTION_USAGE_ACCESS_SETTINGS, callable);
    }

    protected void requestStoragePermission(Callable<Void> callable) throws Exception {
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, callable);
    }

    protected void requestNotificationPermission(Callable<Void> callable) throws Exception {
        requestPermission(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, callable);
    }

    protected void requestFloatingPermission(Callable<Void> callable) throws Exception {
        requestPermission(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, callable);
    }

    /**
     * Runs the callback at once when the access is there. Otherwise the dialog explains it and,
     * on "grant now", the system screen opens; the callback waits for the answer.
     */
    private void requestPermission(String permissionName, Callable<Void> callable) throws Exception {
        if (hasPermission(permissionName)) {
            callable.call();
            return;
        }
        new DialogRequestPermission(permissionName, () -> openPermissionSetting(permissionName, callable))
                .show(getSupportFragmentManager(), DialogRequestPermission.class.getName());
    }

    private void openPermissionSetting(String permissionName, Callable<Void> callable) {
        pendingPermission = permissionName;
        pendingCallback = callable;
        // Storage is a runtime permission; the answer comes to onRequestPermissionsResult.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            return;
        }
        Intent intent = new Intent(permissionName);
        // The overlay screen can open on this app's own entry.
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permissionName)) {
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        try {
            startActivity(intent);
            // Shown over the settings list to point at this app.
            PermissionGuideActivity.show(this, permissionName);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_STORAGE) {
            checkPendingPermission();
        }
    }

    /**
     * Runs the waiting callback if its access is now granted. Either way the request is over.
     */
    private void checkPendingPermission() {
        if (pendingPermission == null) {
            return;
        }
        String permissionName = pendingPermission;
        Callable<Void> callable = pendingCallback;
        pendingPermission = null;
        pendingCallback = null;
        if (callable != null && hasPermission(permissionName)) {
            try {
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasPermission(String permissionName) {
        switch (permissionName) {
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                return hasUsagePermission();
            case Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS:
                return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
            default:
                return ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private boolean hasUsagePermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        } else {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        }
        // The default mode leaves the decision to the permission itself.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
