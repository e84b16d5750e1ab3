package com.midelin.app.booster.widget.guide.listener;

import com.midelin.app.booster.widget.guide.core.Controller;

/**
 * Told when the guide overlay appears and when it is removed after the last page.
 */
public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
