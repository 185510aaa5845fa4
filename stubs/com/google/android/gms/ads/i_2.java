/*
 * Stand-in for Google Mobile Ads' MobileAds (under the short name the code uses). The ad service is
 * not rebuilt here: starting it only logs, and no request ever fills.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the ads SDK; b(Context) is initialize.
 */
public final class i_2 {

    public static void b(Context context) {
        Log.i("Ads", "Mobile Ads stand-in started; ads never fill");
    }
}
