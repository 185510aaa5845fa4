/*
 * Stand-in for StartApp's Ad, the base of its ad objects: it holds the reason a request failed.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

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

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
