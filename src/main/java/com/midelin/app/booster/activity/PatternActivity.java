/*
 * Asks the user to draw the saved unlock pattern before going on into the app-lock screens.
 * initLockPatternView wires a PatternViewListener whose callback checks each drawn pattern with
 * LockPatternUtils. A match from the main-activity or lock-app source leads to security-question
 * setup when no answer is saved, else to AppLock; a miss shows the wrong state and counts toward
 * closing the screen. The underlined info text opens LockSecurityActivity in forgot-password mode
 * and closes this one.
 */
package com.midelin.app.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midelin.app.booster.R;
import com.midelin.app.booster.listener.PatternViewListener;
import com.midelin.app.booster.screen.AppLock;
import com.midelin.app.booster.utils.LockPatternUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

public class PatternActivity extends BaseActivity {
    private LockPatternUtils lockPatternUtils;
    private LockPatternView lockPatternView;
    private TextView tvPatternInfo;
    /**
     * Counts wrong patterns of at least four cells; shorter wrong patterns only show a toast and
     * are not counted.
     */
    private int failedPatternAttemptsSinceLastTimeout = 0;
    private String actionFrom;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PatternActivity.class));
    }

    @Override
    protected String getClassName() {
        return PatternActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lockPatternView = findViewById(R.id.lock_pattern_view);
        tvPatternInfo = findViewById(R.id.tv_pattern_info);
    }

    @Override
    protected void initData() {
        setToolbarTitle(R.string.app_lock);
        actionFrom = getIntent().getStringExtra("LOCK_FROM");
        tvPatternInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initListener() {
        initLockPatternView();
        tvPatternInfo.setOnClickListener(v -> {
            LockSecurityActivity.startActivity(this, LockSecurityActivity.TYPE_OPEN.FORGOT_PASS);
            finish();
        });
    }

    private void initLockPatternView() {
        lockPatternUtils = new LockPatternUtils(this);
        PatternViewListener patternViewListener = new PatternViewListener(lockPatternView);
        patternViewListener.setPatternListener(new PatternViewListener.OnPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (lockPatternUtils.checkPattern(pattern)) {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    // Only these two sources move on; any other LOCK_FROM value, including a
                    // missing extra, leaves the screen open with the pattern shown as correct.
                    if ("LOCK_FROM_LOCK_MAIN_ACTIVITY".equals(actionFrom) || "LOCK_FROM_LOCK_APP".equals(actionFrom)) {
                        if (TextUtils.isEmpty(PreferenceUtils.getInstance().getLockSecurityAnswer())) {
                            LockSecurityActivity.startActivity(PatternActivity.this, LockSecurityActivity.TYPE_OPEN.FIRST_SETUP);
                        } else {
                            AppLock.startActivity(PatternActivity.this);
                        }
                        finish();
                    }

                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Patterns of four or more cells count as failed attempts and reveal the
                    // forgot-pattern link from the first one; shorter ones get the too-short toast
                    // instead.
                    if (pattern.size() >= 4) {
                        failedPatternAttemptsSinceLastTimeout++;
                        if (failedPatternAttemptsSinceLastTimeout >= 1) {
                            tvPatternInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(PatternActivity.this, getResources().getString(R.string.pattern_short_tips), Toast.LENGTH_LONG).show();
                    }

                    // Up to four counted failures clear the pattern after 500 ms for another try;
                    // the fifth counted failure closes the screen with no clear. Example: counter
                    // 4 posts the clear, counter 5 finishes.
                    if (failedPatternAttemptsSinceLastTimeout <= 4) {
                        lockPatternView.postDelayed(clearPatternRunnable, 500);
                    } else {
                        finish();
                    }
                }
            }
        });

        lockPatternView.setOnPatternListener(patternViewListener);
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    /**
     * Posted with a delay so the wrong state stays visible briefly before the drawn cells are
     * cleared.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_pattern;
    }
}
