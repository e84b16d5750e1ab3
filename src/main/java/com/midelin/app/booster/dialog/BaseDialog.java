package com.midelin.app.booster.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base for plain dialogs. Subclasses give the layout, the width as a share of the screen width,
 * optional enter and exit animations (null for none) and their view setup in init.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewId());
        Window window = getWindow();
        if (window != null) {
            // The layout draws its own background; no frame insets are left around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            // A scale of 1 spans the full screen width.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * setWidthScale());
            window.setAttributes(layoutParams);
        }
        // Runs after setContentView, so init can look up the views.
        init();
    }

    @Override
    public void show() {
        super.show();
        AnimatorSet enterAnim = setEnterAnim();
        if (enterAnim != null) {
            enterAnim.setTarget(getContentView());
            enterAnim.start();
        }
    }

    @Override
    public void dismiss() {
        AnimatorSet exitAnim = setExitAnim();
        if (exitAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // The dialog goes away once the exit animation has played.
        exitAnim.setTarget(getContentView());
        exitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                BaseDialog.super.dismiss();
            }
        });
        exitAnim.start();
    }

    private View getContentView() {
        return findViewById(android.R.id.content);
    }

    protected abstract void init();

    protected abstract float setWidthScale();

    protected abstract int getContentViewId();

    protected abstract AnimatorSet setEnterAnim();

    protected abstract AnimatorSet setExitAnim();
}
