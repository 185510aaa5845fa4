/*
 * Stand-in for StartApp's Mrec, the medium rectangle. It lays out empty and never fills: it answers
 * onFailedToReceiveAd, once, later on the main looper, after the caller has added it.
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view with no content; it starts loading when made.
 */
public class Mrec extends FrameLayout {

    public Mrec(Activity activity, final BannerListener listener) {
        super(activity);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(Mrec.this);
                }
            });
        }
    }
}
