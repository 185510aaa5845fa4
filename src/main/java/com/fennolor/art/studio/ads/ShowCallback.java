/*
 * onRetry asks the controller to try the next network; onFinished ends the interstitial flow.
 */
package com.fennolor.art.studio.ads;

public interface ShowCallback {
    void onRetry();
    void onFinished();
}
