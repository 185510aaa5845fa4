/*
 * Stand-in for StartApp's StartAppNativeAd. It never fills: a load answers onFailedToReceiveAd,
 * once, later on the main looper, and the list of ads stays empty.
 */
package com.startapp.sdk.ads.nativead;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

/**
 * Loader of native ads whose assets the app lays out itself.
 */
public class StartAppNativeAd extends Ad {

    public StartAppNativeAd(Context context) {
        super(context);
    }

    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        answerNoFill(listener == null ? null : () -> listener.onFailedToReceiveAd(this));
        return true;
    }

    /**
     * The ads a load brought; always empty here, never null.
     */
    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}
