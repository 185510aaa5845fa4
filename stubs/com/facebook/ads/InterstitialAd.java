/*
 * Stand-in for Facebook Audience Network's InterstitialAd. It never fills: a load answers onError,
 * once, later on the main looper, and nothing is ever shown.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Full-screen ad. It is never loaded, so isAdLoaded() stays false.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the listener set at the time of the call, once, with a no-fill error.
     */
    public void loadAd() {
        AdError.answerNoFill(listener, this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is displayed: the listener hears an error and false is
     * returned.
     */
    public boolean show() {
        AdError.answerNoFill(listener, this);
        return false;
    }
}
