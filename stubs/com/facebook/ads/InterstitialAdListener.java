/*
 * Stand-in for Facebook Audience Network's InterstitialAdListener.
 */
package com.facebook.ads;

/**
 * Events of an interstitial, besides those of every ad.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
