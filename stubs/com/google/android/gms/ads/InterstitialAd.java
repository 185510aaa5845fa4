/*
 * Stand-in for Google Mobile Ads' InterstitialAd. It never fills: a load answers onAdFailedToLoad,
 * once, later on the main looper, and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. It is never loaded, so isLoaded() stays false.
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the listener set at the time of the call, once, with a no-fill error.
     */
    public void loadAd(AdRequest request) {
        // No ad unit check here; the SDK throws without one.
        AdListener.answerNoFill(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is displayed and no event follows.
     */
    public void show() {
    }
}
