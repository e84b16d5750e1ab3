/*
 * Shows the result of checking one newly installed package and lets the user act on it.
 * BaseActivity calls initViews, initData and initListener in that order, so the views are bound
 * before initData fills them. initData reads the package name from the intent and closes at once
 * if the app cannot be loaded. Otherwise it shows a safe card or a warning with the dangerous
 * permission groups. The package name stays in a field for the Trust and Uninstall clicks, and
 * every exit goes through close().
 */
package com.midelin.app.booster.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AppPermissionAdapter;
import com.midelin.app.booster.constant.Constant;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.task.TaskScanVirus;
import com.midelin.app.booster.utils.NotificationUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.utils.SystemUtils;

import java.util.LinkedList;

/**
 * Real-time protection for the package passed in the "EXTRA_TYPE" extra, just installed. It checks
 * the package the way the anti-virus scan does and shows it as safe, or as a warning with its
 * dangerous permission groups and the choice to trust or uninstall it.
 */
public class AppInstallActivity extends BaseActivity {
    /**
     * Set in initData and read later by the Trust and Uninstall clicks, which are wired after
     * initData has run.
     */
    private String packageName;

    private ImageView ivIcon;
    private TextView tvAppName;
    private TextView tvContent;
    private RecyclerView recyclerView;
    private View layoutSafe;
    private View layoutWarning;
    private TextView tvOk;
    private TextView tvTrust;
    private TextView tvUninstall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_install;
    }

    @Override
    protected String getClassName() {
        return AppInstallActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ivIcon = findViewById(R.id.iv_icon);
        tvAppName = findViewById(R.id.tv_app_name);
        tvContent = findViewById(R.id.tv_content);
        recyclerView = findViewById(R.id.recycler_view);
        layoutSafe = findViewById(R.id.layout_safe);
        layoutWarning = findViewById(R.id.layout_warning);
        tvOk = findViewById(R.id.tv_ok);
        tvTrust = findViewById(R.id.tv_trust);
        tvUninstall = findViewById(R.id.tv_uninstall);
    }

    @Override
    protected void initData() {
        // Cancelled first, so the notification is gone even when the screen closes straight away
        // below.
        NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID_INSTALL);
        // The package name travels as a string under this key; getStringExtra gives null when the
        // extra is absent.
        packageName = getIntent().getStringExtra("EXTRA_TYPE");
        PackageManager pm = getPackageManager();
        // Null when the package is already gone again: there is nothing to protect.
        ApplicationInfo applicationInfo = SystemUtils.loadApplicationInfo(this, packageName);
        if (applicationInfo == null) {
            close();
            return;
        }
        tvAppName.setText(applicationInfo.loadLabel(pm));
        ivIcon.setImageDrawable(applicationInfo.loadIcon(pm));

        // Trusted apps are skipped by the scan, so they count as safe.
        LinkedList<Constant.PERMISSION_DANGEROUS> dangerous = new LinkedList<>();
        if (!PreferenceUtils.getInstance().getVirusWhiteList().contains(packageName)) {
            // The list's size becomes the count in the warning text, and its entries become the
            // rows of the permission list.
            dangerous = TaskScanVirus.getPermissionDangerous(pm, packageName);
        }
        if (dangerous.isEmpty()) {
            tvContent.setText(R.string.app_install_safe);
            layoutSafe.setVisibility(View.VISIBLE);
            layoutWarning.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Example: a list of 3 groups fills the string's format argument with 3, and the list
            // below shows those same 3 rows.
            tvContent.setText(getString(R.string.app_install_warning, dangerous.size()));
            layoutSafe.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is set only here, because the safe branch hides the list.
            recyclerView.setAdapter(new AppPermissionAdapter(dangerous));
        }
        // The same emptiness test that picked the layout picks the logged event, so the log always
        // matches what was shown.
        FirebaseManager.getInstance().antivirus(dangerous.isEmpty() ? "Install safe" : "Install warning");
    }

    @Override
    protected void initListener() {
        // Nothing is saved, so the next check of this package runs the permission scan again.
        tvOk.setOnClickListener(v -> close());
        tvTrust.setOnClickListener(v -> {
            // The package goes on the same list that initData reads, so a later check of it takes
            // the trusted branch and shows it as safe.
            PreferenceUtils.getInstance().addPackageToVirusWhiteList(packageName);
            FirebaseManager.getInstance().antivirus("Install trust");
            close();
        });
        tvUninstall.setOnClickListener(v -> {
            // The system asks the user to confirm the removal; this screen closes without waiting
            // for the answer.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
            FirebaseManager.getInstance().antivirus("Install uninstall");
            close();
        });
    }

    /**
     * Used by the early exit in initData and by all three buttons.
     */
    private void close() {
        // Like the uninstall prompt, the card vanishes without an animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
