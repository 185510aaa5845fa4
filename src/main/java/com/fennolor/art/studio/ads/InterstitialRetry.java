/*
 * Second step of the interstitial fallback. onRetry from the first network tries list entry 1 with
 * an InterstitialRetryListener, while onFinished, or a one-entry list, closes the caller's
 * listener.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;

final class InterstitialRetry implements ShowCallback {
    final InterstitialListener listener;
    final Context context;
    final boolean flag;
    /**
     * The ShowCallback built in showInterstitialWithFallback, handed to the entry-2 attempt so
     * that either of its outcomes closes the listener.
     */
    final ShowCallback callback;

    InterstitialRetry(InterstitialListener listener, Context context, boolean flag, ShowCallback callback) {
        this.listener = listener;
        this.context = context;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void onRetry() {
        if (AdConfig.getInstance().getAdTypes().size() > 1) {
            AdController.showInterstitialNetwork(this.context, this.flag, AdConfig.getInstance().getAdTypes().get(1), new InterstitialRetryListener(this));
        } else if (this.listener != null) {
            this.listener.onClosed();
        }
    }

    @Override
    public void onFinished() {
        if (this.listener != null) {
            this.listener.onClosed();
        }
    }
}
