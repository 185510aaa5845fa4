/*
 * Stand-in for Google Mobile Ads' AdView, the banner view. It lays out empty and its requests
 * never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view with no content.
 */
public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is not filled, so the view stays empty; the listener set at the time of the
     * call, if any, hears onAdFailedToLoad once, later on the main looper.
     */
    public void loadAd(AdRequest request) {
        // The SDK throws unless size and unit id are set first.
        AdListener.answerNoFill(listener);
    }
}
