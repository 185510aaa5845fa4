/*
 * Stand-in for StartApp's NativeAdPreferences: the options of a native load.
 */
package com.startapp.sdk.ads.nativead;

/**
 * Options of a native ad request, set in a chain.
 */
public class NativeAdPreferences {

    private boolean autoBitmapDownload;
    private int primaryImageSize;
    private int secondaryImageSize;

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        this.autoBitmapDownload = autoBitmapDownload;
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        this.primaryImageSize = primaryImageSize;
        return this;
    }

    public NativeAdPreferences setSecondaryImageSize(int secondaryImageSize) {
        this.secondaryImageSize = secondaryImageSize;
        return this;
    }
}
