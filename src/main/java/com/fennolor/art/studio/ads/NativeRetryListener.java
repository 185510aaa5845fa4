/*
 * Last step of the native fallback: a failure tries list entry 2 with the caller's listener, so
 * its result, including the network's error text, reaches the caller directly. With a two-entry
 * list the caller gets a fixed message.
 */
package com.fennolor.art.studio.ads;

class NativeRetryListener implements AdLoadListener {
    final NativeRetry outer;

    NativeRetryListener(NativeRetry retry) {
        this.outer = retry;
    }

    @Override
    public void onFailed(String error) {
        if (AdConfig.getInstance().getAdTypes().size() > 2) {
            AdController.loadNativeNetwork(this.outer.activity, AdConfig.getInstance().getAdTypes().get(2), this.outer.container, this.outer.listener);
        } else if (this.outer.listener != null) {
            this.outer.listener.onFailed("AdsInfo listType retry fail = 2");
        }
    }

    @Override
    public void onLoaded() {
        if (this.outer.listener != null) {
            this.outer.listener.onLoaded();
        }
    }
}
