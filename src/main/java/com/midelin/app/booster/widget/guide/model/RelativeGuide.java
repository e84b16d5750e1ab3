package com.midelin.app.booster.widget.guide.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midelin.app.booster.widget.guide.core.Controller;

/**
 * A layout shown next to a highlight: on its Gravity.TOP, BOTTOM, START or END side, offset px
 * away from it. START and END follow the layout direction.
 */
public class RelativeGuide {

    public interface OnLayoutInflatedListener {
        /**
         * @param view the root of the inflated layout, e.g. to fill in its texts
         */
        void onLayoutInflated(View view, Controller controller);
    }

    private final int layout;
    private final int gravity;
    private final int offset;
    private OnLayoutInflatedListener onLayoutInflatedListener;

    public RelativeGuide(int layout, int gravity, int offset) {
        this.layout = layout;
        this.gravity = gravity;
        this.offset = offset;
    }

    public RelativeGuide setOnLayoutInflatedListener(OnLayoutInflatedListener onLayoutInflatedListener) {
        this.onLayoutInflatedListener = onLayoutInflatedListener;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Inflates the layout with the parent's layout params (not attached) and hands it to the
     * listener, if any.
     */
    public View getGuideLayout(ViewGroup parent, Controller controller) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (onLayoutInflatedListener != null) {
            onLayoutInflatedListener.onLayoutInflated(view, controller);
        }
        return view;
    }
}
