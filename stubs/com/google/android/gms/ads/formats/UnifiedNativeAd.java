/*
 * Stand-in for Google Mobile Ads' formats.UnifiedNativeAd. No request fills, so the stand-in never
 * makes one.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * A loaded native ad's assets.
 */
public abstract class UnifiedNativeAd {

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract VideoController getVideoController();

    /**
     * Receives a native ad once it has loaded; set on an AdLoader.Builder.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
