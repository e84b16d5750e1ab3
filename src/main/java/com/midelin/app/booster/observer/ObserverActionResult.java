/*
 * Observer action wrapping one ResultInfo, set once in the constructor and read back through the
 * getter.
 */
package com.midelin.app.booster.observer;

import com.midelin.app.booster.model.ResultInfo;

public class ObserverActionResult extends ObserverAction {
    private final ResultInfo resultInfo;

    public ObserverActionResult(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }
}
