/*
 * Turns each finished drawing into a LockStage transition and pushes that stage to the view. The
 * view keeps the current stage and the first pattern and passes both back with the next drawing,
 * so the presenter holds no state of its own apart from a main-thread Handler. That Handler delays
 * the step from FirstChoiceValid to NeedToConfirm. onDestroy must run when the screen closes so a
 * pending step does not reach a gone view.
 */
package com.midelin.app.booster.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midelin.app.booster.contract.PatternCreateContract;
import com.midelin.app.booster.model.LockStage;
import com.midelin.app.booster.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives pattern creation: draw a pattern of at least four cells, draw it again to confirm, and
 * on a match let the view save it.
 */
public class PatternCreatePresenter implements PatternCreateContract.Presenter {
    private static final int MIN_PATTERN_SIZE = 4;
    // How long the recorded first pattern stays on screen before the confirm step.
    private static final long FIRST_CHOICE_DELAY = 800;

    private final PatternCreateContract.View view;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built once, so removeCallbacks can find and cancel the same instance.
     */
    private final Runnable needToConfirmRunnable = new Runnable() {
        @Override
        public void run() {
            updateStage(LockStage.NeedToConfirm);
        }
    };

    public PatternCreatePresenter(PatternCreateContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern, List<LockPatternView.Cell> chosenPattern, LockStage stage) {
        // Only these four stages react to a drawing; a drawing made in any other stage is ignored.
        if (stage == LockStage.NeedToConfirm || stage == LockStage.ConfirmWrong) {
            // The first pattern was discarded, so confirming is impossible and creation starts
            // over.
            if (chosenPattern == null) {
                updateStage(LockStage.Introduction);
            } else if (chosenPattern.equals(pattern)) {
                updateStage(LockStage.ChoiceConfirmed);
            } else {
                updateStage(LockStage.ConfirmWrong);
            }
        } else if (stage == LockStage.Introduction || stage == LockStage.ChoiceTooShort) {
            // For example, three cells give ChoiceTooShort and four give FirstChoiceValid.
            if (pattern.size() < MIN_PATTERN_SIZE) {
                updateStage(LockStage.ChoiceTooShort);
            } else {
                // Passes a copy, so later changes to the drawing's list leave the chosen pattern
                // as it was.
                view.updateChosenPattern(new ArrayList<>(pattern));
                updateStage(LockStage.FirstChoiceValid);
            }
        }
    }

    @Override
    public void updateStage(LockStage stage) {
        // A stage change cancels a pending move to the confirm step.
        handler.removeCallbacks(needToConfirmRunnable);
        view.updateUiStage(stage);
        view.setHeaderMessage(stage.headerMessage);

        // HelpScreen animates, the two error stages show red, and every other stage shows normal
        // colour.
        LockPatternView.DisplayMode displayMode;
        if (stage == LockStage.HelpScreen) {
            displayMode = LockPatternView.DisplayMode.Animate;
        } else if (stage == LockStage.ChoiceTooShort || stage == LockStage.ConfirmWrong) {
            displayMode = LockPatternView.DisplayMode.Wrong;
        } else {
            displayMode = LockPatternView.DisplayMode.Correct;
        }
        // Whether input is accepted comes from the stage itself.
        view.lockPatternViewConfiguration(stage.patternEnabled, displayMode);

        switch (stage) {
            case Introduction:
                // Starting over discards the first pattern.
                view.updateChosenPattern(null);
                view.Introduction();
                break;
            case HelpScreen:
                view.HelpScreen();
                break;
            case ChoiceTooShort:
                view.ChoiceTooShort();
                break;
            case FirstChoiceValid:
                // The recorded pattern stays shown, input off, then the user draws it again.
                handler.postDelayed(needToConfirmRunnable, FIRST_CHOICE_DELAY);
                break;
            case NeedToConfirm:
                view.clearPattern();
                view.moveToStatusTwo();
                break;
            case ConfirmWrong:
                view.ConfirmWrong();
                break;
            case ChoiceConfirmed:
                view.ChoiceConfirmed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending confirm step; nothing else is held to release.
        handler.removeCallbacks(needToConfirmRunnable);
    }
}
