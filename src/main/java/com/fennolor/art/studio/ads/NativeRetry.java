/*
 * Second step of the native ad fallback. Success passes to the caller, and a failure tries list
 * entry 1 in the same container with a NativeRetryListener for entry 2. With a one-entry list the
 * caller gets a fixed failure message, and the network's own error text is dropped.
 */
package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.view.ViewGroup;

final class NativeRetry implements AdLoadListener {
    final AdLoadListener listener;
    final Activity activity;
    final ViewGroup container;

    NativeRetry(AdLoadListener listener, Activity activity, ViewGroup container) {
        this.listener = listener;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onFailed(String error) {
        if (AdConfig.getInstance().getAdTypes().size() > 1) {
            AdController.loadNativeNetwork(this.activity, AdConfig.getInstance().getAdTypes().get(1), this.container, new NativeRetryListener(this));
        } else if (this.listener != null) {
            this.listener.onFailed("AdsInfo listType retry fail = 1");
        }
    }

    @Override
    public void onLoaded() {
        if (this.listener != null) {
            this.listener.onLoaded();
        }
    }
}
