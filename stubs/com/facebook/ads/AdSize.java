/*
 * Stand-in for Facebook Audience Network's AdSize: the two banner sizes the code uses.
 */
package com.facebook.ads;

/**
 * Banner sizes, in dp.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
