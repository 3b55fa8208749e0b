/*
 * Forwards every animation frame update to the static SlideTouchListener.onSlideAnimationUpdate,
 * passing the touch listener captured at creation together with the running ValueAnimator.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;

final class SliderAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final SliderDialogFragment.SlideTouchListener handler;

    private SliderAnimatorUpdateListener(SliderDialogFragment.SlideTouchListener handler) {
        this.handler = handler;
    }

    public static ValueAnimator.AnimatorUpdateListener create(SliderDialogFragment.SlideTouchListener handler) {
        return new SliderAnimatorUpdateListener(handler);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The handler is passed explicitly because the called method is static and has no instance
        // of its own.
        SliderDialogFragment.SlideTouchListener.onSlideAnimationUpdate(handler, animation);
    }

}
