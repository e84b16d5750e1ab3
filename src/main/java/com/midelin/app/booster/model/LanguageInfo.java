package com.midelin.app.booster.model;

/**
 * One selectable UI language: its position in the list, its code (e.g. "en") and its display label.
 */
public class LanguageInfo {
    private final int index;
    // The language code, compared with locale codes.
    private final String name;
    // The label shown to the user, e.g. "English".
    private final String country;

    public LanguageInfo(int index, String name, String country) {
        this.index = index;
        this.name = name;
        this.country = country;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}
