package com.midelin.app.booster.widget.animate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The animations YoYo can play. Each one fills the given set with its animators; the values they
 * end on stay on the view afterwards.
 */
public enum Techniques {
    /**
     * Alpha 0 to 1. It starts from 0 even when the view is already opaque.
     */
    FadeIn {
        @Override
        void prepare(AnimatorSet animatorSet, View target) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f));
        }
    },
    /**
     * Alpha 1 to 0; the view stays transparent but keeps its visibility.
     */
    FadeOut {
        @Override
        void prepare(AnimatorSet animatorSet, View target) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f));
        }
    },
    /**
     * Fades in while rising from a quarter of its height below its place.
     */
    FadeInUp {
        @Override
        void prepare(AnimatorSet animatorSet, View target) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getHeight() / 4f, 0f));
        }
    },
    /**
     * Blinks twice per cycle and ends opaque.
     */
    Flash {
        @Override
        void prepare(AnimatorSet animatorSet, View target) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f, 1f, 0f, 1f));
        }
    };

    abstract void prepare(AnimatorSet animatorSet, View target);
}
