/*
 * Stand-in for Google Mobile Ads' MobileAds. The ad service is not rebuilt here: starting it only
 * logs, and no request ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the ads SDK.
 */
public final class MobileAds {

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads stand-in started; ads never fill");
    }
}
