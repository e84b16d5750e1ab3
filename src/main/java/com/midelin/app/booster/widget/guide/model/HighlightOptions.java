package com.midelin.app.booster.widget.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What goes with a highlight: the guide layouts placed around it and the action of a tap on it.
 */
public class HighlightOptions {
    private final List<RelativeGuide> relativeGuides;
    private final View.OnClickListener onClickListener;

    private HighlightOptions(Builder builder) {
        this.relativeGuides = builder.relativeGuides;
        this.onClickListener = builder.onClickListener;
    }

    public List<RelativeGuide> getRelativeGuides() {
        return relativeGuides;
    }

    /**
     * Run when the highlight is tapped, before the guide moves on; may be null.
     */
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static class Builder {
        private final List<RelativeGuide> relativeGuides = new ArrayList<>();
        private View.OnClickListener onClickListener;

        public Builder() {
        }

        /**
         * Each call adds one more guide layout; all of them are shown.
         */
        public Builder addRelativeGuide(RelativeGuide relativeGuide) {
            relativeGuides.add(relativeGuide);
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public HighlightOptions build() {
            return new HighlightOptions(this);
        }
    }
}
