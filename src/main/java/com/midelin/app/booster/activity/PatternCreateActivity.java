/*
 * Guides the user through drawing a new unlock pattern and confirming it, with
 * PatternCreatePresenter deciding each step. Every drawn pattern goes to the presenter together
 * with chosenPattern and lockStage. The presenter answers through the contract view methods, which
 * store the stage and first pattern here, set tip text and view mode, and clear the pattern. On
 * ChoiceConfirmed the pattern is saved through LockPatternUtils and the user moves on to
 * security-question setup or AppLock. The underlined reset text returns to the introduction stage.
 */
package com.midelin.app.booster.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midelin.app.booster.R;
import com.midelin.app.booster.contract.PatternCreateContract;
import com.midelin.app.booster.listener.PatternViewListener;
import com.midelin.app.booster.model.LockStage;
import com.midelin.app.booster.presenter.PatternCreatePresenter;
import com.midelin.app.booster.screen.AppLock;
import com.midelin.app.booster.utils.LockPatternUtils;
import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

public class PatternCreateActivity extends BaseActivity implements PatternCreateContract.View {
    private PatternCreatePresenter patternCreatePresenter;
    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtils;
    private TextView tvLockTip;
    private TextView tvPatternInfo;
    /**
     * Null until the presenter passes a pattern through updateChosenPattern; handed back on every
     * detection so the presenter can compare the confirmation with it.
     */
    private List<LockPatternView.Cell> chosenPattern = null;
    /**
     * Local copy of the presenter's stage, kept in step by updateUiStage and passed back with each
     * pattern; it starts at Introduction to match the tip set in initData.
     */
    private LockStage lockStage = LockStage.Introduction;

    @Override
    protected String getClassName() {
        return PatternCreateActivity.class.getName();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle(R.string.app_lock);

        lockPatternView = findViewById(R.id.lock_pattern_view);
        tvLockTip = findViewById(R.id.tv_lock_tip);
        tvPatternInfo = findViewById(R.id.tv_pattern_info);
    }

    @Override
    protected void initData() {
        tvPatternInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPatternInfo.setText(getString(R.string.reset));
        tvLockTip.setText(R.string.pattern_event_introduction);
        patternCreatePresenter = new PatternCreatePresenter(this, this);
        // Wired here, after the presenter is created, because the pattern callback calls the
        // presenter.
        initLockPatternView();
    }

    private void initLockPatternView() {
        lockPatternUtils = new LockPatternUtils(this);
        PatternViewListener patternViewListener = new PatternViewListener(lockPatternView);
        patternViewListener.setPatternListener(new PatternViewListener.OnPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                patternCreatePresenter.onPatternDetected(pattern, chosenPattern, lockStage);
            }
        });
        lockPatternView.setOnPatternListener(patternViewListener);
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void initListener() {
        tvPatternInfo.setOnClickListener(v -> setStepOne());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pattern;
    }

    /**
     * Hides the reset text, asks the presenter to go back to Introduction and restores the
     * introduction tip.
     */
    private void setStepOne() {
        tvPatternInfo.setVisibility(View.INVISIBLE);
        patternCreatePresenter.updateStage(LockStage.Introduction);
        tvLockTip.setText(getString(R.string.pattern_event_introduction));
    }

    @Override
    public void updateUiStage(LockStage stage) {
        lockStage = stage;
    }

    @Override
    public void updateChosenPattern(List<LockPatternView.Cell> pattern) {
        chosenPattern = pattern;
    }

    @Override
    public void updateLockTip(String message, boolean isToast) {
        tvLockTip.setText(message);
    }

    @Override
    public void setHeaderMessage(int stringResId) {
        tvLockTip.setText(stringResId);
    }

    /**
     * Enables or disables touch input first, then applies the display mode, both as the presenter
     * asks.
     */
    @Override
    public void lockPatternViewConfiguration(boolean patternEnabled, LockPatternView.DisplayMode displayMode) {
        if (patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        lockPatternView.setDisplayMode(displayMode);
    }

    @Override
    public void Introduction() {
        clearPattern();
    }

    @Override
    public void HelpScreen() {

    }

    @Override
    public void ChoiceTooShort() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Removing pending clears first means repeated wrong entries restart the 500 ms delay
        // instead of queuing several clears.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 500);
    }

    @Override
    public void moveToStatusTwo() {
        // Reveals the reset text, which setStepOne hides again.
        tvPatternInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearPattern() {
        lockPatternView.clearPattern();
    }

    @Override
    public void ConfirmWrong() {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 500);
    }

    @Override
    public void ChoiceConfirmed() {
        // chosenPattern must hold the confirmed pattern here; it is set by the presenter through
        // updateChosenPattern.
        lockPatternUtils.saveLockPattern(chosenPattern);
        clearPattern();
        // Goes to security-question setup when no answer is saved, otherwise straight to AppLock.
        if (TextUtils.isEmpty(PreferenceUtils.getInstance().getLockSecurityAnswer())) {
            LockSecurityActivity.startActivity(this, LockSecurityActivity.TYPE_OPEN.FIRST_SETUP);
        } else {
            AppLock.startActivity(PatternCreateActivity.this);
        }
        // RESULT_OK is set before finish so a caller that started this screen for a result sees
        // that a pattern was saved.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clears the drawn cells; posted 500 ms after a too-short or mismatched pattern so the wrong
     * state shows briefly.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter run its own teardown after the activity's super.onDestroy has run.
        patternCreatePresenter.onDestroy();
    }
}
