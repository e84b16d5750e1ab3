package com.midelin.app.booster.model;

import java.util.LinkedList;

/**
 * Gson wrapper for a stored list of package names; the field name is the JSON key.
 */
public class PackageList {
    private LinkedList<String> list;

    public PackageList(LinkedList<String> list) {
        this.list = list;
    }

    /**
     * JSON without the field leaves it null, so an empty list is returned then.
     */
    public LinkedList<String> getList() {
        if (list == null) {
            list = new LinkedList<>();
        }
        return list;
    }
}
