/*
 * Stand-in for Facebook Audience Network's AudienceNetworkAds. The ad network is not rebuilt:
 * starting it only logs, and no request ever fills.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Starts the SDK; the stand-in only logs.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("Ads", "Audience Network stand-in started; ads never fill");
    }
}
