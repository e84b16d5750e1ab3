package com.midelin.app.booster.widget.animate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Plays a {@link Techniques} animation on a view, e.g.
 * YoYo.with(Techniques.FadeIn).duration(1000).playOn(view). It starts at once and must be called
 * on the UI thread.
 */
public class YoYo {
    private static final long DURATION = 1000;

    private YoYo() {
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static final class AnimationComposer {
        private final Techniques technique;
        private long duration = DURATION;
        private int repeatTimes = 0;

        private AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        /**
         * Length of one cycle in ms.
         */
        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Number of extra cycles after the first one.
         */
        public AnimationComposer repeat(int times) {
            this.repeatTimes = times;
            return this;
        }

        public void playOn(View target) {
            AnimatorSet animatorSet = new AnimatorSet();
            technique.prepare(animatorSet, target);
            for (Animator animator : animatorSet.getChildAnimations()) {
                ((ValueAnimator) animator).setRepeatCount(repeatTimes);
                ((ValueAnimator) animator).setRepeatMode(ValueAnimator.RESTART);
            }
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }
}
