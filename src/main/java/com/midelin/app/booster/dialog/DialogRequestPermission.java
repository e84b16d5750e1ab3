/*
 * Explains one needed permission or system setting. On the grant button it closes and hands
 * control back through a callback, so the caller can start the actual request. The key is either a
 * manifest permission or a Settings action string. It picks the title and description, and it is
 * also sent as the screen class when the view is logged.
 */
package com.midelin.app.booster.dialog;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;

public class DialogRequestPermission extends BaseDialogFragment {
    private TextView tvTitle;
    private TextView tvContent;
    private SuccessListener successListener;
    private String permissionName;

    /**
     * Leaves both the key and the listener null, so initData returns early and the grant button
     * only closes the dialog.
     */
    public DialogRequestPermission() {
    }

    public DialogRequestPermission(String permissionName, SuccessListener successListener) {
        this.successListener = successListener;
        // A null key falls back to the storage-read permission.
        if (permissionName != null) {
            this.permissionName = permissionName;
        } else {
            this.permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }

    @Override
    protected String getClassName() {
        return DialogRequestPermission.class.getName();
    }

    @Override
    protected void logScreenView() {
        FirebaseManager.getInstance().screenView(getScreenName(), permissionName);
    }

    @Override
    protected void initView(View view) {
        TextView tvGrantNow = view.findViewById(R.id.tv_grant_now);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);

        // Dismisses before calling the listener. A null listener is allowed, and the click then
        // only closes the dialog.
        tvGrantNow.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (successListener != null) {
                successListener.onSuccess();
            }
        });
    }

    @Override
    protected void initData() {
        // Guards the switch, which would throw on a null string.
        if (permissionName == null) {
            return;
        }

        String strTitle = "";
        String strContent = "";
        // A key that matches none of the five cases keeps both strings empty, so both views end up
        // blank.
        switch (permissionName) {
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                strTitle = getString(R.string.permission_usage);
                strContent = getString(R.string.permission_usage_des);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                strTitle = getString(R.string.permission_storage);
                strContent = getString(R.string.permission_storage_des);
                break;
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                strTitle = getString(R.string.permission_floating_window);
                strContent = getString(R.string.permission_floating_window_des);
                break;
            case Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS:
                strTitle = getString(R.string.permission_notification_access);
                strContent = getString(R.string.permission_notification_access_des);
                break;
            case Settings.ACTION_ACCESSIBILITY_SETTINGS:
                strTitle = getString(R.string.permission_accessibility);
                strContent = getString(R.string.permission_accessibility_des);
                break;
        }
        tvTitle.setText(strTitle);
        tvContent.setText(strContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_request_permission;
    }

    /**
     * Runs when the user taps grant. It carries no result about whether the permission was
     * actually given.
     */
    public interface SuccessListener {
        void onSuccess();
    }
}
