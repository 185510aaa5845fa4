/*
 * Stand-in for Google Mobile Ads' AdView, the banner view (under the short name the code uses). It
 * lays out empty and its requests never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view with no content; b(c_2) is loadAd.
 */
public class e_2 extends FrameLayout {

    private AdListener listener;

    public e_2(Context context) {
        super(context);
    }

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(d_2 adSize) {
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
    public void b(c_2 request) {
        AdListener.answerNoFill(listener);
    }
}
