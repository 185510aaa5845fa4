/*
 * Stand-in for Google Mobile Ads' formats.NativeAd and its Image (under the short names the code
 * uses).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Native ad; only its nested image type is used.
 */
public abstract class b_2 {

    /**
     * An image asset; a() is getDrawable.
     */
    public abstract static class b_3 {

        public abstract Drawable a();
    }
}
