/*
 * Stand-in for Facebook Audience Network's NativeAd. It never fills: a load answers onError, once,
 * later on the main looper, and no asset is ever there.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Native ad whose assets the app lays out itself. As it never loads, every text asset is null.
 */
public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(listener, this);
    }

    public void unregisterView() {
    }

    /**
     * The icon view is an AdIconView in one layout and a plain ImageView in another; both are
     * Views.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, View iconView, List<View> clickableViews) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
