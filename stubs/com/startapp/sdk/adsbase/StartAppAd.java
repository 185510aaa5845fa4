/*
 * Stand-in for StartApp's StartAppAd (interstitial and rewarded video). It never fills: a show
 * answers adNotDisplayed, once, later on the main looper.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

/**
 * Full-screen ad; nothing is ever loaded, so nothing is ever displayed.
 */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    /**
     * No video ever plays, so the listener is never told.
     */
    public void setVideoListener(VideoListener videoListener) {
    }

    public boolean showAd(final AdDisplayListener listener) {
        answerNoFill(listener == null ? null : () -> listener.adNotDisplayed(this));
        return false;
    }
}
