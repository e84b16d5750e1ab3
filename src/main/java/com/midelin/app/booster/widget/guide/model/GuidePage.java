package com.midelin.app.booster.widget.guide.model;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the guide: its highlights and whether a tap anywhere moves on.
 */
public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private boolean everywhereCancelAndShowNext = false;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * Highlights a view; the hole is the view grown by padding px on every side, with corners
     * rounded by round px for ROUND_RECTANGLE.
     */
    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int padding, int round, HighlightOptions options) {
        highLights.add(new HighLight(view, shape, padding, round, options));
        return this;
    }

    /**
     * Highlights a rect given in the overlay's coordinates, which may reach past its edges.
     */
    public GuidePage addHighLightWithOptions(RectF rectF, HighLight.Shape shape, int round, HighlightOptions options) {
        highLights.add(new HighLight(rectF, shape, round, options));
        return this;
    }

    /**
     * With true a tap anywhere shows the next page; otherwise only a tap on a highlight does.
     */
    public GuidePage setEverywhereCancelAndShowNext(boolean everywhereCancelAndShowNext) {
        this.everywhereCancelAndShowNext = everywhereCancelAndShowNext;
        return this;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }

    public boolean isEverywhereCancelAndShowNext() {
        return everywhereCancelAndShowNext;
    }
}
