/*
 * Stand-in for StartApp's AdEventListener.
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

/**
 * Hears whether a load filled.
 */
public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
