/*
 * Base for dialog fragments that wrap a subclass layout in an AlertDialog. onCreateDialog inflates
 * getLayoutId and passes the view to initView, then calls initData. It also logs a screen view
 * named after the last segment of getClassName. onStart then styles the window and, when
 * getCancelable returns false, blocks outside touches and the back key. Subclasses supply the
 * layout, the class name and both init steps.
 */
package com.midelin.app.booster.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midelin.app.booster.firebase.FirebaseManager;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        // The duplicate check looks up the simple class name, so it finds an existing dialog only
        // when callers pass that name as the tag. commitAllowingStateLoss lets the add go ahead
        // even after the host has saved its state.
        if (manager.findFragmentByTag(getClass().getSimpleName()) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity()
                .getLayoutInflater()
                .inflate(getLayoutId(), null);
        // initView runs before initData, so subclasses can fill the views they have just looked
        // up.
        builder.setView(view);
        // 控件
        initView(view);
        // 数据
        initData();
        logScreenView();
        return builder.create();
    }

    protected String getScreenName() {
        // For example, "com.x.DialogAppInfo" splits on dots into DialogAppInfo; a name with no dot
        // is returned whole.
        String[] names = getClassName().split("\\.");
        return names[names.length - 1];
    }

    protected void logScreenView() {
        FirebaseManager.getInstance().screenView(getScreenName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not showing as a dialog, and then no styling is
        // applied.
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dims the content behind the dialog by 0.8 and makes the window background
            // transparent, so the inflated layout supplies the visible shape.
            layoutParams.dimAmount = 0.8F;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCancel(getCancelable(), dialog);
        }
    }

    /**
     * 点击空白处，能否关闭弹窗
     */
    protected boolean getCancelable() {
        return true;
    }
    /**
     * 点击空白处，不能关闭的操作
     */
    private void setCancel(boolean isCancel, Dialog dialog) {
        if (!isCancel) {
            dialog.setCanceledOnTouchOutside(false);
            // Returning true marks the back key as handled, so it no longer dismisses the dialog;
            // other keys return false and keep their default handling.
            dialog.setOnKeyListener((newDialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }
    protected abstract String getClassName();

    protected abstract void initView(View view);
    protected abstract void initData();
    protected abstract int getLayoutId();
}
