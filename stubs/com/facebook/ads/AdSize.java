/*
 * Stand-in for Facebook Audience Network's AdSize: the two banner sizes the code uses. The banner
 * stand-in never fills, so it lays nothing out at either size.
 */
package com.facebook.ads;

/**
 * A banner size.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
