package com.midelin.app.booster.model;

/**
 * One selectable UI language: its position in the list, its code (e.g. "en") and its display label.
 */
public class LanguageInfo {
    private final int index;
    private final String code;
    private final String label;

    public LanguageInfo(int index, String code, String label) {
        this.index = index;
        this.code = code;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
