/*
 * Stand-in for StartApp's Ad, the base of its ad objects: it holds the reason a request failed, and
 * answerNoFill is how every request of the stand-in ends.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An ad object; the stand-in's requests all fail, with "no fill".
 */
public abstract class Ad {

    private String errorMessage;

    protected Ad(Context context) {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Fails the request with "no fill"; the answer to the listener, if any, runs once, later on
     * the main looper.
     */
    protected void answerNoFill(Runnable answer) {
        errorMessage = "no fill";
        if (answer != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
