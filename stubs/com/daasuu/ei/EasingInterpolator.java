// Stand-in for com.daasuu:EasingInterpolator 1.3.0 (a dependency of ShineButton 1.0.0 that the
// registry does not serve): the interpolator ShineButton's click and shine animators are given.
package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * Maps animation progress through an easing curve.
 */
public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                // Quartic ease-out: fast start, slowing to a stop at 1.
                float remaining = input - 1f;
                return 1f - remaining * remaining * remaining * remaining;
        }
    }
}
