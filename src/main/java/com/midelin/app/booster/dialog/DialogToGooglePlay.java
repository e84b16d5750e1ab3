/*
 * Non-cancelable follow-up to a high rating, with one button. The button opens the app's store
 * page, closes the dialog, logs the redirect and stores that the user rated.
 */
package com.midelin.app.booster.dialog;

import android.view.View;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.utils.NetUtils;
import com.midelin.app.booster.utils.PreferenceUtils;

public class DialogToGooglePlay extends BaseDialogFragment {
    private TextView tvGoNow;

    @Override
    protected String getClassName() {
        return DialogToGooglePlay.class.getName();
    }

    @Override
    protected void initView(View view) {
        tvGoNow = view.findViewById(R.id.tv_go_now);
    }

    @Override
    protected void initData() {
        // The rated flag is stored only on this click, after the store is opened, so merely seeing
        // this dialog does not mark the user as having rated.
        tvGoNow.setOnClickListener(v -> {
            NetUtils.gotoMarket(getContext());
            dismissAllowingStateLoss();
            FirebaseManager.getInstance().toGoogleRate();
            PreferenceUtils.getInstance().setRateUs();
        });
    }

    @Override
    protected boolean getCancelable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_to_google_play;
    }
}
