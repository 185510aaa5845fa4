/*
 * Second step of the banner fallback. It wraps the caller's listener and passes success straight
 * through; on failure it tries the network at list entry 1 with a BannerRetryListener that can
 * reach entry 2.
 */
package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class BannerRetry implements BannerLoadListener {
    final BannerLoadListener listener;
    final ViewGroup group;
    final Activity activity;
    /**
     * Banner type, passed unchanged to each retry.
     */
    final int index;
    /**
     * The disable flag from the first call; when it is true the first step reports onLoaded, so a
     * retry only ever sees false.
     */
    final boolean flag;

    BannerRetry(BannerLoadListener listener, ViewGroup group, Activity activity, int index, boolean flag) {
        this.listener = listener;
        this.group = group;
        this.activity = activity;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void onLoaded() {
        if (this.listener != null) {
            this.listener.onLoaded();
        }
    }

    @Override
    public void onFailed() {
        // This wrapper is built only when the list was non-empty; with a one-entry list the
        // failure goes straight to the caller.
        if (AdConfig.getInstance().getAdTypes().size() > 1) {
            this.group.setVisibility(View.VISIBLE);
            AdController.showBannerNetwork(this.activity, this.group, this.index, this.flag, AdConfig.getInstance().getAdTypes().get(1), new BannerRetryListener(this));
        } else if (this.listener != null) {
            this.listener.onFailed();
        }
    }
}
