package com.midelin.app.booster.listener;

import com.midelin.app.booster.widget.LockPatternView;

import java.util.List;

/**
 * Bridges a LockPatternView to a screen: the screen only hears about finished patterns, short ones
 * included, and decides itself whether they are right.
 */
public class PatternViewListener implements LockPatternView.OnPatternListener {

    public interface OnPatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    private final LockPatternView lockPatternView;
    private OnPatternListener patternListener;

    public PatternViewListener(LockPatternView lockPatternView) {
        this.lockPatternView = lockPatternView;
    }

    public void setPatternListener(OnPatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        // A new drawing starts in the normal colour even if a wrong one is still shown.
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }
}
