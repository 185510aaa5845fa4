/*
 * Stand-in for Google Mobile Ads' AdListener: the events an ad reports to the app. The stand-in
 * SDK only ever reports a failed load.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Ad events; the app overrides the ones it needs, the rest do nothing.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    /**
     * How every request of the stand-in SDK ends: the listener set at the time of the call, if
     * any, hears onAdFailedToLoad with no fill, once, later on the main looper.
     */
    static void answerNoFill(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
