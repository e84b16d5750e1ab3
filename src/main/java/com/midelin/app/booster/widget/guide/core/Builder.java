/*
 * Collects the settings for a guide sequence through chained setters that each return this
 * builder: an owning activity or fragment, a required name, an optional anchor view, a starting
 * page index, an ordered list of pages and two optional listeners. build validates the settings
 * and wraps them in a new Controller. start does the same and also starts that controller at once.
 * Validation throws if the name is empty or if a fragment was given but had no activity.
 */
package com.midelin.app.booster.widget.guide.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.midelin.app.booster.widget.guide.listener.OnGuideChangedListener;
import com.midelin.app.booster.widget.guide.listener.OnPageChangedListener;
import com.midelin.app.booster.widget.guide.model.GuidePage;

import java.util.LinkedList;

/**
 * 构造类
 */
public class Builder {

    /**
     * Package-private so the whole builder can be handed to the Controller constructor as its
     * configuration.
     */
    Activity activity;
    Fragment fragment;
    String name;
    View anchor;
    /**
     * Starting page index; stays 0 unless setCurrent is called.
     */
    int current;
    /**
     * Pages in the order added; the same page may be added more than once.
     */
    LinkedList<GuidePage> guidePages = new LinkedList<>();
    OnGuideChangedListener onGuideChangedListener;
    OnPageChangedListener onPageChangedListener;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder(Fragment fragment) {
        this.fragment = fragment;
        // Null while the fragment is not attached to an activity, a case that check later rejects.
        this.activity = fragment.getActivity();
    }

    /**
     * 设置基准空间
     *
     * @param anchor 基准空间
     */
    public Builder anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public Builder setCurrent(int current) {
        this.current = current;
        return this;
    }

    /**
     * 设置设置唯一标识
     *
     * @param name 标识
     */
    public Builder setName(String name) {
        this.name = name;
        return this;
    }

    public Builder addGuidePage(GuidePage guidePage) {
        guidePages.add(guidePage);
        return this;
    }

    /**
     * 引导变化回调
     */
    public Builder setOnGuideChangedListener(OnGuideChangedListener onGuideChangedListener) {
        this.onGuideChangedListener = onGuideChangedListener;
        return this;
    }

    /**
     * 页面切换回调
     */
    public Builder setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
        return this;
    }

    public Controller build() {
        check();
        return new Controller(this);
    }

    public Controller start() {
        check();
        Controller controller = new Controller(this);
        // Unlike build, the controller is started before it is returned.
        controller.start();
        return controller;
    }

    private void check() {
        // Null and empty names are both rejected, so setName must be called before build or start.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("the param 'name' is missing, please call setName()");
        }
        // Only a builder made from a fragment can reach this, when that fragment had no activity
        // at construction time.
        if (activity == null && fragment != null) {
            throw new IllegalStateException("activity is null, please make sure that fragment is showing when call NewbieGuide");
        }
    }
}
