/*
 * Stand-in for Facebook Audience Network's AdError: every load of the stand-in answers with a
 * no-fill error, through answerNoFill.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Why a request failed.
 */
public class AdError {

    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * How every request of the stand-in ends: the listener set at the time of the call, if any,
     * hears onError with no fill for the ad, once, later on the main looper.
     */
    static void answerNoFill(final AdListener listener, final Ad ad) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, NO_FILL);
            }
        });
    }
}
