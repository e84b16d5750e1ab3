/*
 * Shows the details of one installed app in a dialog: icon, name, package name, version, install
 * date, APK size and its dangerous permissions, with trust and uninstall buttons. initView binds
 * the views and both buttons, and initData fills them from the AppInfo and the PackageManager.
 * Each button passes the package name to the listener, if there is one, and then dismisses the
 * dialog.
 */
package com.midelin.app.booster.dialog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.adapter.AppPermissionAdapter;
import com.midelin.app.booster.model.AppInfo;
import com.midelin.app.booster.utils.FileUtils;
import com.midelin.app.booster.utils.SystemUtils;

public class DialogAppInfo extends BaseDialogFragment {
    // 参数
    private final AppInfo appInfo;
    private final OnButtonClickListener onButtonClickListener;
    // 变量
    private ImageView ivIcon;
    private TextView tvAppName;
    private TextView tvPackageName;
    private TextView tvVersion;
    private TextView tvDate;
    private TextView tvSize;
    private RecyclerView recyclerView;

    public interface OnButtonClickListener {
        void onUninstallClick(String packageName);
        void onTrustClick(String packageName);
    }

    /**
     * The system recreates the dialog (rotation, process restore) through this one; it then has no
     * app, so its views keep their layout defaults.
     */
    public DialogAppInfo() {
        this(null, null);
    }

    public DialogAppInfo(AppInfo appInfo, OnButtonClickListener listener) {
        this.appInfo = appInfo;
        this.onButtonClickListener = listener;
    }

    @Override
    protected String getClassName() {
        return DialogAppInfo.class.getName();
    }

    @Override
    protected void initView(View view) {
        ivIcon = view.findViewById(R.id.iv_icon);
        tvAppName = view.findViewById(R.id.tv_app_name);
        tvPackageName = view.findViewById(R.id.tv_package_name);
        tvVersion = view.findViewById(R.id.tv_version);
        tvDate = view.findViewById(R.id.tv_date);
        // The size text goes into the view whose id is tv_info.
        tvSize = view.findViewById(R.id.tv_info);
        recyclerView = view.findViewById(R.id.recycler_view);
        view.findViewById(R.id.tv_trust).setOnClickListener(v -> {
            // After a system recreation the listener is null, so appInfo is never read in that
            // case.
            if (onButtonClickListener != null) {
                onButtonClickListener.onTrustClick(appInfo.getPackageName());
            }
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.tv_uninstall).setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onUninstallClick(appInfo.getPackageName());
            }
            dismissAllowingStateLoss();
        });
    }

    @Override
    protected void initData() {
        // Without an app nothing is filled in, and every view keeps its layout default.
        if (appInfo == null) return;
        // 版本名
        tvVersion.setSelected(true);
        // 包管理器
        PackageManager pm = getContext().getPackageManager();
        // 加载图标
        ivIcon.setImageDrawable(SystemUtils.loadDrawableIcon(getContext(), appInfo.getPackageName()));
        // 加载应用名
        if (!TextUtils.isEmpty(appInfo.getAppName())) {
            // A null or empty name leaves the layout's text in place; the package name below
            // follows the same rule.
            tvAppName.setText(appInfo.getAppName());
        }
        // 加载包名
        if (!TextUtils.isEmpty(appInfo.getPackageName())) {
            tvPackageName.setText(appInfo.getPackageName());
        }
        // 加载包相关信息
        try {
            // Flags 0 asks only for basic package info. If the package is no longer installed,
            // NameNotFoundException skips the version, date and size, but the permission list
            // below still loads.
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.getPackageName(), 0);
            tvVersion.setText(packageInfo.versionName);
            // The install date comes from firstInstallTime, formatted by SystemUtils.longToDate.
            tvDate.setText(getString(R.string.date) + " : " + SystemUtils.longToDate(packageInfo.firstInstallTime));
            tvSize.setText(getString(R.string.size) + " : " + FileUtils.getApkSize(getActivity(), appInfo.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 加载危险权限
        AppPermissionAdapter adapter = new AppPermissionAdapter(appInfo.getPermissionDangerous());
        // The adapter is built after the try block, so the permission list is set even when the
        // package lookup fails.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_app_info;
    }
}
