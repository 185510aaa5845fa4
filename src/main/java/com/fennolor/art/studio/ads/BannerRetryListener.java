/*
 * Third and last step of the banner fallback: on failure it tries list entry 2 with the caller's
 * own listener, so the result there reaches the caller directly. With a two-entry list the caller
 * gets onFailed.
 */
package com.fennolor.art.studio.ads;

import android.view.View;

class BannerRetryListener implements BannerLoadListener {
    /**
     * Source of the caller's listener, view, activity, type and flag.
     */
    final BannerRetry outer;

    BannerRetryListener(BannerRetry retry) {
        this.outer = retry;
    }

    @Override
    public void onLoaded() {
        if (this.outer.listener != null) {
            this.outer.listener.onLoaded();
        }
    }

    @Override
    public void onFailed() {
        if (AdConfig.getInstance().getAdTypes().size() > 2) {
            this.outer.group.setVisibility(View.VISIBLE);
            AdController.showBannerNetwork(this.outer.activity, this.outer.group, this.outer.index, this.outer.flag, AdConfig.getInstance().getAdTypes().get(2), this.outer.listener);
        } else if (this.outer.listener != null) {
            this.outer.listener.onFailed();
        }
    }
}
