/*
 * Stand-in for Google Mobile Ads' formats.NativeAd and its Image.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Native ad; only its nested image type is used.
 */
public abstract class NativeAd {

    /**
     * An image asset.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
