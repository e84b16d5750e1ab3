package com.midelin.app.booster.widget.guide.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midelin.app.booster.utils.PreferenceUtils;
import com.midelin.app.booster.widget.guide.listener.OnGuideChangedListener;
import com.midelin.app.booster.widget.guide.listener.OnPageChangedListener;
import com.midelin.app.booster.widget.guide.model.GuidePage;

import java.util.List;

/**
 * Shows the guide pages one by one over the activity and saves the page reached under the
 * builder's name, so a later start resumes there. Passing the last page saves the page count.
 */
public class Controller {
    private final Activity activity;
    private final String name;
    private final View anchor;
    private final List<GuidePage> guidePages;
    private final OnGuideChangedListener onGuideChangedListener;
    private final OnPageChangedListener onPageChangedListener;
    private int current;
    private FrameLayout parent;
    private GuideLayout guideLayout;

    Controller(Builder builder) {
        this.activity = builder.activity;
        this.name = builder.name;
        this.anchor = builder.anchor;
        this.guidePages = builder.guidePages;
        this.onGuideChangedListener = builder.onGuideChangedListener;
        this.onPageChangedListener = builder.onPageChangedListener;
        this.current = builder.current;
    }

    /**
     * Covers the anchor (a FrameLayout), or else the activity's content, with the page at the
     * current index. Nothing shows when the index is outside the pages, e.g. once all are passed.
     */
    public void start() {
        if (current < 0 || current >= guidePages.size()) {
            return;
        }
        if (anchor instanceof FrameLayout) {
            parent = (FrameLayout) anchor;
        } else {
            parent = activity.findViewById(android.R.id.content);
        }
        guideLayout = new GuideLayout(activity, this);
        parent.addView(guideLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onGuideChangedListener != null) {
            onGuideChangedListener.onShowed(this);
        }
        showPage();
    }

    private void showPage() {
        guideLayout.setGuidePage(guidePages.get(current));
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(current);
        }
    }

    /**
     * Saves and shows the next page; after the last one saves the page count and removes the
     * guide.
     */
    public void showNextPage() {
        current++;
        if (current < guidePages.size()) {
            PreferenceUtils.getInstance().setGuideCurrent(name, current);
            showPage();
        } else {
            PreferenceUtils.getInstance().setGuideCurrent(name, guidePages.size());
            remove();
        }
    }

    public void remove() {
        if (guideLayout == null) {
            return;
        }
        parent.removeView(guideLayout);
        guideLayout = null;
        if (onGuideChangedListener != null) {
            onGuideChangedListener.onRemoved(this);
        }
    }
}
