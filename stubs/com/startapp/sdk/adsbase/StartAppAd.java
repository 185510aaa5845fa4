/*
 * Stand-in for StartApp's StartAppAd (interstitial and rewarded video). It never fills: a show
 * answers adNotDisplayed, once, later on the main looper.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

/**
 * Full-screen ad; nothing is ever loaded, so nothing is ever displayed.
 */
public class StartAppAd extends Ad {

    private VideoListener videoListener;

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean showAd(final AdDisplayListener listener) {
        setErrorMessage("no fill");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            });
        }
        return false;
    }
}
