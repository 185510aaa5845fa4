/*
 * Stand-in for Google Mobile Ads' AdListener: the events an ad reports to the app. The stand-in
 * SDK only ever reports a failed load.
 */
package com.google.android.gms.ads;

/**
 * Ad events; the app overrides the ones it needs, the rest do nothing.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
