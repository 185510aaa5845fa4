/*
 * Stand-in for Google Mobile Ads' AdLoader and AdLoader.Builder, which load native ads. It never
 * fills: a load answers onAdFailedToLoad, once, later on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads for one ad unit; built with {@link Builder}.
 */
public class AdLoader {

    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the ad listener, once, with a no-fill error; no native ad is ever handed on.
     */
    public void loadAd(AdRequest request) {
        AdListener.answerNoFill(listener);
    }

    /**
     * Builder of a loader: the ad unit, the listener that receives a loaded native ad, and the
     * listener of load events.
     */
    public static class Builder {

        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
