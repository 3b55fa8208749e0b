package com.meituan.android.paybase.common.view.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes the fingerprint icon sideways, as a sign that the finger was not read.
 */
public class FingerprintIconAnimator {

    public static void animate(View icon) {
        float step = icon.getResources().getDisplayMetrics().density * 8;
        ObjectAnimator.ofFloat(icon, "translationX", 0, -step, step, -step, step, 0).setDuration(400).start();
    }
}
