/*
 * A mutable holder for one junk group. All fields are set through setters after the no-argument
 * construction, and items starts as an empty list so getItems returns non-null until setItems is
 * given null.
 */
package com.midelin.app.booster.model;

import java.util.LinkedList;
import java.util.List;

/**
 * One junk group with its children. Types: 0 system cache, 1 useless apk, 2 log, 3 downloads,
 * 4 residual.
 */
public class GroupItem {
    private String title;
    /**
     * Stored as passed; nothing here sums it from the children.
     */
    private long total;
    private boolean isCheck;
    private int type;
    private List<ChildItem> items = new LinkedList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ChildItem> getItems() {
        return items;
    }

    /**
     * Replaces the list by reference, so later changes to the caller's list show here.
     */
    public void setItems(List<ChildItem> items) {
        this.items = items;
    }
}
