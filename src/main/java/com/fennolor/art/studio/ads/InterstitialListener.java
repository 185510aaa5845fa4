/*
 * Told when the interstitial flow ends, whether or not an ad was shown.
 */
package com.fennolor.art.studio.ads;

public interface InterstitialListener {
    void onClosed();
}
