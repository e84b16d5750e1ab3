package com.midelin.app.booster.contract;

import com.midelin.app.booster.model.LockStage;
import com.midelin.app.booster.presenter.BasePresenter;
import com.midelin.app.booster.presenter.BaseView;
import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

/**
 * Presenter and view contract for creating a lock pattern: the presenter moves through the
 * LockStage steps and calls back the View hook named after each stage.
 */
public class PatternCreateContract {

    public interface Presenter extends BasePresenter {

        /**
         * Handles a finished drawing; chosenPattern is the first pattern, null until one is chosen.
         */
        void onPatternDetected(List<LockPatternView.Cell> pattern, List<LockPatternView.Cell> chosenPattern, LockStage stage);

        void updateStage(LockStage stage);

        void onDestroy();
    }

    public interface View extends BaseView<Presenter> {

        /**
         * The stage now shown; the view sends it back with the next pattern.
         */
        void updateUiStage(LockStage stage);

        /**
         * The first pattern to confirm against, or null when it is discarded.
         */
        void updateChosenPattern(List<LockPatternView.Cell> pattern);

        void updateLockTip(String message, boolean isToast);

        void setHeaderMessage(int stringResId);

        void lockPatternViewConfiguration(boolean patternEnabled, LockPatternView.DisplayMode displayMode);

        void Introduction();

        void HelpScreen();

        void ChoiceTooShort();

        /**
         * The first pattern is recorded and the second drawing is awaited.
         */
        void moveToStatusTwo();

        void clearPattern();

        void ConfirmWrong();

        /**
         * Both drawings matched; the view saves the chosen pattern.
         */
        void ChoiceConfirmed();
    }
}
