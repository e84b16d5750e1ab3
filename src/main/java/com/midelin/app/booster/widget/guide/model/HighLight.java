package com.midelin.app.booster.widget.guide.model;

import android.graphics.RectF;
import android.view.View;

/**
 * One hole in the guide overlay: around a view (grown by its padding) or at a rect given in the
 * overlay's own coordinates.
 */
public class HighLight {

    public enum Shape {
        /**
         * Rectangle with corners rounded by the highlight's round value.
         */
        ROUND_RECTANGLE,
        /**
         * Capsule: a rectangle whose short sides are half circles, e.g. around a section title.
         */
        MORE_FUNCTION,
        /**
         * Circle around the centre of the rect, as wide as the rect's longer side.
         */
        CIRCLE
    }

    private final View view;
    private final RectF rectF;
    private final Shape shape;
    private final int padding;
    private final int round;
    private final HighlightOptions options;

    HighLight(View view, Shape shape, int padding, int round, HighlightOptions options) {
        this.view = view;
        this.rectF = null;
        this.shape = shape;
        this.padding = padding;
        this.round = round;
        this.options = options;
    }

    HighLight(RectF rectF, Shape shape, int round, HighlightOptions options) {
        this.view = null;
        this.rectF = rectF;
        this.shape = shape;
        this.padding = 0;
        this.round = round;
        this.options = options;
    }

    /**
     * The highlighted view, or null for a rect highlight.
     */
    public View getView() {
        return view;
    }

    public Shape getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public HighlightOptions getOptions() {
        return options;
    }

    /**
     * Bounds of the highlight relative to the overlay. A view is measured from the window
     * locations of both, so this is right only after layout.
     */
    public RectF getRectF(View overlay) {
        if (view == null) {
            return new RectF(rectF);
        }
        int[] overlayLocation = new int[2];
        overlay.getLocationInWindow(overlayLocation);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float left = location[0] - overlayLocation[0];
        float top = location[1] - overlayLocation[1];
        return new RectF(left - padding, top - padding,
                left + view.getWidth() + padding, top + view.getHeight() + padding);
    }
}
