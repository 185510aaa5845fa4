/*
 * Stand-in for StartApp's Mrec, the medium rectangle. It is the Banner stand-in at another size: it
 * lays out empty and never fills, answering onFailedToReceiveAd, once, later on the main looper,
 * after the caller has added it.
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;

/**
 * Medium rectangle view with no content; it starts loading when made.
 */
public class Mrec extends Banner {

    public Mrec(Activity activity, BannerListener listener) {
        super(activity, listener);
    }
}
