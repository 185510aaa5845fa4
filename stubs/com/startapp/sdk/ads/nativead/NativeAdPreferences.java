/*
 * Stand-in for StartApp's NativeAdPreferences: the options of a native load. The stand-in never
 * fills a load, so the options change nothing.
 */
package com.startapp.sdk.ads.nativead;

/**
 * Options of a native ad request, set in a chain.
 */
public class NativeAdPreferences {

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }

    public NativeAdPreferences setSecondaryImageSize(int secondaryImageSize) {
        return this;
    }
}
