/*
 * Steps of a pattern setup flow. Each step carries a header string resource, a footer value (-1 in
 * every step) and whether the pattern can be drawn. Drawing is turned off in HelpScreen,
 * FirstChoiceValid and ChoiceConfirmed.
 */
package com.midelin.app.booster.model;

import com.midelin.app.booster.R;

public enum LockStage {
    Introduction(R.string.pattern_event_introduction, -1, true),
    HelpScreen(R.string.pattern_event_help, -1, false),
    ChoiceTooShort(R.string.pattern_event_short, -1, true),
    FirstChoiceValid(R.string.pattern_event_record, -1, false),
    NeedToConfirm(R.string.pattern_event_confirm, -1, true),
    ConfirmWrong(R.string.pattern_event_wrong, -1, true),
    ChoiceConfirmed(R.string.pattern_event_confirmed, -1, false);

    public final int headerMessage;
    public final int footerMessage;
    public final boolean patternEnabled;

    LockStage(int headerMessage, int footerMessage, boolean patternEnabled) {
        this.headerMessage = headerMessage;
        this.footerMessage = footerMessage;
        this.patternEnabled = patternEnabled;
    }
}
