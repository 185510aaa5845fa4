// Stand-in for com.daasuu:EasingInterpolator 1.3.0 (a dependency of ShineButton 1.0.0 that the
// registry does not serve): the easing curve names. ShineButton uses only QUART_OUT.
package com.daasuu.ei;

/**
 * Easing curves known to EasingInterpolator.
 */
public enum Ease {
    QUART_OUT
}
