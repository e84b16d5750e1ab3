/*
 * Lock screen shown in front of a locked app until the user draws the saved pattern. initData
 * reads the target package and the entry point from the intent extras. It then fills the header
 * with that app's icon and name, placed differently when a native ad fills the container, and
 * blurs the icon into the background. It also wires the pattern view and registers a receiver that
 * closes the screen on request. A correct pattern either returns to AppLock or broadcasts the
 * unlocked package, then finishes; a wrong one is shown in Wrong mode and cleared after half a
 * second. The entry point held in actionFrom also decides what Back does.
 */
package com.midelin.app.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.midelin.app.booster.R;
import com.midelin.app.booster.admob.manager.AdMobManager;
import com.midelin.app.booster.firebase.FirebaseManager;
import com.midelin.app.booster.listener.PatternViewListener;
import com.midelin.app.booster.screen.AppLock;
import com.midelin.app.booster.utils.ImageUtils;
import com.midelin.app.booster.utils.LockPatternUtils;
import com.midelin.app.booster.utils.StatusBarUtils;
import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

public class PatternUnlockActivity extends BaseActivity {

    /**
     * Action of the in-app broadcast that finishes this screen; GestureUnlockReceiver listens for
     * it.
     */
    public static final String FINISH_UNLOCK_THIS_APP = "FINISH_UNLOCK_THIS_APP";

    private ImageView ivOption;
    private TextView tvPatternInfo;
    private TextView tvUnlockInfo;
    private TextView tvUnlockAppName;
    private ImageView ivUnlockAppIcon;

    private TextView tvAppName;
    private ImageView ivAppIcon;
    private RelativeLayout layoutPatternUnlock;
    private LockPatternView lockPatternView;

    private LockPatternUtils lockPatternUtils;
    private PackageManager packageManager;
    /**
     * Counts wrong patterns of at least four cells; shorter patterns are not counted. It starts at
     * 0 for each new instance and nothing here resets it.
     */
    private int failedPatternAttemptsSinceLastTimeout = 0;
    private GestureUnlockReceiver gestureUnlockReceiver;

    /**
     * Package of the app being unlocked, from the LOCK_PACKAGE_NAME extra; used for the header and
     * background, and sent along on success.
     */
    private String pkgName;
    /**
     * Entry point from the LOCK_FROM extra; compared with LOCK_FROM_LOCK_MAIN_ACTIVITY and
     * LOCK_FROM_FINISH to choose what success and Back do.
     */
    private String actionFrom;

    @Override
    protected String getClassName() {
        return PatternUnlockActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setTransparent(this);
        layoutPatternUnlock = findViewById(R.id.layout_pattern_unlock);
        ivOption = findViewById(R.id.iv_toolbar_option);
        lockPatternView = findViewById(R.id.lock_pattern_view);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvAppName =  findViewById(R.id.tv_app_name);
        ivUnlockAppIcon =  findViewById(R.id.iv_unlock_app_icon);
        tvUnlockAppName =  findViewById(R.id.tv_unlock_app_name);
        tvUnlockInfo =  findViewById(R.id.tv_unlock_info);
        tvPatternInfo =  findViewById(R.id.tv_pattern_info);
    }

    @Override
    protected void initData() {
        tvPatternInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        pkgName = getIntent().getStringExtra("LOCK_PACKAGE_NAME");
        actionFrom = getIntent().getStringExtra("LOCK_FROM");

        // Must be set before initLayoutBackground, which looks the package up through it.
        packageManager = getPackageManager();
        initLayoutBackground();
        initLockPatternView();

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        gestureUnlockReceiver = new GestureUnlockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_UNLOCK_THIS_APP);

        // Only this app may close the lock screen: other apps' broadcasts do not reach it.
        ContextCompat.registerReceiver(this, gestureUnlockReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        tvPatternInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPatternInfo.setText(getString(R.string.forgot_password));

        FirebaseManager.getInstance().appLock("Lock");
    }


    private void initLayoutBackground() {
        // The result says whether the native ad took the container, and that decides which of the
        // two icon and name pairs shows the app's details.
        boolean isNative = AdMobManager.getInstance().showAppLockNative(findViewById(R.id.fl_container));
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds apps removed with their data kept. If this
            // throws NameNotFoundException, the header and background keep their layout defaults
            // and no blur is scheduled.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);

            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            String name = packageManager.getApplicationLabel(applicationInfo).toString();

            if (isNative) {
                // INVISIBLE rather than GONE, so the large icon and name keep their space in the
                // layout while the smaller pair shows the app.
                ivUnlockAppIcon.setVisibility(View.INVISIBLE);
                tvUnlockAppName.setVisibility(View.INVISIBLE);

                ivAppIcon.setImageDrawable(icon);
                tvAppName.setText(name);
            }
            else {
                ivUnlockAppIcon.setImageDrawable(icon);
                tvUnlockAppName.setText(name);
            }
            tvUnlockInfo.setText(getString(R.string.pattern_draw_tips));

            final Drawable backgroundIcon = packageManager
                    .getApplicationIcon(applicationInfo);

            // The raw icon is stretched as the background at first and is replaced by a blurred
            // copy once the layout is about to draw.
            layoutPatternUnlock.setBackground(backgroundIcon);
            layoutPatternUnlock.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first, so the blur work runs on the first draw pass only, not on
                    // every frame.
                    layoutPatternUnlock.getViewTreeObserver().removeOnPreDrawListener(this);

                    layoutPatternUnlock.buildDrawingCache();
                    int width = layoutPatternUnlock.getWidth();
                    int height = layoutPatternUnlock.getHeight();

                    // Before layout has run, width or height can be 0; the display size is used
                    // instead, so a 1080 by 2340 screen gives a 1080 by 2340 bitmap.
                    if (width == 0 || height == 0) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point outSize = new Point();
                        display.getSize(outSize);
                        width = outSize.x;
                        height = outSize.y;
                    }
                    Bitmap bitmap = ImageUtils.drawableToBitmap(backgroundIcon, width, height);
                    try {
                        ImageUtils.blur(PatternUnlockActivity.this, ImageUtils.enlarged(bitmap), layoutPatternUnlock, width, height);
                    } catch (IllegalArgumentException e) {
                        // keep the unblurred background
                    }

                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void initLockPatternView() {
        // ARGB value: white at alpha 0x80, about half opacity.
        lockPatternView.setLineColorRight(0x80ffffff);

        lockPatternUtils = new LockPatternUtils(this);
        PatternViewListener listener = new PatternViewListener(lockPatternView);
        listener.setPatternListener(new PatternViewListener.OnPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // checkPattern compares the drawn cells with the saved pattern held by
                // LockPatternUtils.
                if (lockPatternUtils.checkPattern(pattern)) {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

                    // From the app's own lock list, success opens AppLock. From anywhere else it
                    // reports Unlock and broadcasts ACTION_PATTERN_UNLOCK with the package under
                    // LAST_UNLOCK_APP. The screen finishes either way.
                    if (actionFrom.equals("LOCK_FROM_LOCK_MAIN_ACTIVITY")) {
                        startActivity(new Intent(PatternUnlockActivity.this, AppLock.class));
                    }
                    else {
                        FirebaseManager.getInstance().appLock("Unlock");
                        Intent i = new Intent("ACTION_PATTERN_UNLOCK");
                        i.putExtra("LAST_UNLOCK_APP", pkgName);
                        sendBroadcast(i);
                    }
                    finish();
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Four cells is the shortest pattern counted as an attempt. With 4 or more,
                    // the failure is counted and the error text and forgot-password link appear;
                    // with 3 or fewer, only a toast asks for a longer pattern.
                    if (pattern.size() >= 4) {
                        failedPatternAttemptsSinceLastTimeout++;
                        if (failedPatternAttemptsSinceLastTimeout >= 1) {
                            tvUnlockInfo.setText(getResources().
                                    getString(R.string.password_error_count));

                            tvPatternInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(PatternUnlockActivity.this,
                                getResources().getString(R.string.pattern_short_tips), Toast.LENGTH_LONG).show();
                    }
                    // The wrong pattern stays visible for 500 ms before clearPatternRunnable
                    // clears it.
                    lockPatternView.postDelayed(clearPatternRunnable, 500);
                }
            }
        });
        lockPatternView.setOnPatternListener(listener);
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    /**
     * Does not call super. LOCK_FROM_FINISH goes to the home screen, LOCK_FROM_LOCK_MAIN_ACTIVITY
     * just finishes, and any other value opens AppLock while this screen stays in the stack.
     */
    @Override
    public void onBackPressed() {
        if (actionFrom.equals("LOCK_FROM_FINISH")) {
            goHome(this);
        }
        else if (actionFrom.equals("LOCK_FROM_LOCK_MAIN_ACTIVITY")) {
            finish();
        }
        else {
            startActivity(new Intent(this, AppLock.class));
        }
    }

    /**
     * Held as a field, so the same instance is posted after each wrong attempt.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void initListener() {
        // Every item of the options menu opens PatternActivity with LOCK_FROM_LOCK_APP; the chosen
        // item is not checked.
        ivOption.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(PatternUnlockActivity.this, ivOption);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_pattern_unlock, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                Intent intent = new Intent(PatternUnlockActivity.this, PatternActivity.class);
                intent.putExtra("LOCK_FROM", "LOCK_FROM_LOCK_APP");
                startActivity(intent);
                return true;
            });
            popup.show();
        });

        // The underlined forgot-password text, made visible after a counted failure, opens
        // LockSecurityActivity in FORGOT_PASS mode.
        tvPatternInfo.setOnClickListener(v -> {
            LockSecurityActivity.startActivity(this, LockSecurityActivity.TYPE_OPEN.FORGOT_PASS);
        });
    }


    /**
     * Starts the launcher with ACTION_MAIN and CATEGORY_HOME, then finishes the given activity so
     * it is not left behind the home screen.
     */
    public void goHome(BaseActivity context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        context.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gestureUnlockReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pattern_unlock;
    }

    /**
     * Finishes the enclosing activity when FINISH_UNLOCK_THIS_APP arrives, so other parts of the
     * app can dismiss the lock screen without a reference to it.
     */
    private class GestureUnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FINISH_UNLOCK_THIS_APP)) {
                PatternUnlockActivity.this.finish();
            }
        }
    }
}
