/*
 * Stand-in for StartApp's StartAppSDK. The ad network is not rebuilt: starting it only logs, and no
 * request ever fills.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

/**
 * Starts the SDK and records the user's consent.
 */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("Ads", "StartApp stand-in started; ads never fill");
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
