/*
 * Last step of the interstitial fallback: on retry it shows list entry 2 with the outer callback,
 * whose onRetry and onFinished both close the caller's listener, so the chain stops there.
 */
package com.fennolor.art.studio.ads;

class InterstitialRetryListener implements ShowCallback {
    final InterstitialRetry outer;

    InterstitialRetryListener(InterstitialRetry retry) {
        this.outer = retry;
    }

    @Override
    public void onRetry() {
        if (AdConfig.getInstance().getAdTypes().size() > 2) {
            AdController.showInterstitialNetwork(this.outer.context, this.outer.flag, AdConfig.getInstance().getAdTypes().get(2), this.outer.callback);
        } else if (this.outer.listener != null) {
            this.outer.listener.onClosed();
        }
    }

    @Override
    public void onFinished() {
        if (this.outer.listener != null) {
            this.outer.listener.onClosed();
        }
    }
}
