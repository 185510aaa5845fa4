/*
 * Stand-in for Google Mobile Ads' AdSize: the smart banner and medium rectangle sizes and their
 * heights in pixels.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A banner size; SMART_BANNER's height follows the screen height, and MEDIUM_RECTANGLE is the
 * fixed 300 x 250 dp size.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(0);

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    // Fixed height in dp, or 0 for the smart banner.
    private final int fixedHeightDp;

    private AdSize(int fixedHeightDp) {
        this.fixedHeightDp = fixedHeightDp;
    }

    /**
     * Height in pixels: a fixed size's own height; for the smart banner 32 dp on screens up to
     * 400 dp high, 50 dp up to 720 dp, 90 dp above.
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (fixedHeightDp > 0) {
            return Math.round(fixedHeightDp * metrics.density);
        }
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        return Math.round(heightDp * metrics.density);
    }
}
