/*
 * Serializable result holder tied to a fixed screen id, with three optional numeric extras. Each
 * extra stays zero unless set. The put methods return this, so they can be chained, e.g. new
 * ResultInfo(id).putExtraLong(size).putExtraInt(count).
 */
package com.midelin.app.booster.model;

import java.io.Serializable;

public class ResultInfo implements Serializable {
    private final int screenId;

    private int extraInt;
    private long extraLong;
    private float extraFloat;

    public ResultInfo(int screenId) {
        this.screenId = screenId;
    }

    public int getScreenId() {
        return screenId;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public long getExtraLong() {
        return extraLong;
    }

    public float getExtraFloat() {
        return extraFloat;
    }

    public ResultInfo putExtraInt(int extra) {
        this.extraInt = extra;
        return this;
    }

    public ResultInfo putExtraLong(long extra) {
        this.extraLong = extra;
        return this;
    }

    public ResultInfo putExtraFloat(float extra) {
        this.extraFloat = extra;
        return this;
    }
}
