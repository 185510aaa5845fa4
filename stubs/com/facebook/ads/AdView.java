/*
 * Stand-in for Facebook Audience Network's AdView, the banner. It lays out empty and never fills:
 * a load answers onError, once, later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner view with no content.
 */
public class AdView extends FrameLayout implements Ad {

    private AdListener listener;

    /**
     * Placement id and size are ignored, unlike the SDK.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(listener, this);
    }
}
