/*
 * Stand-in for Google Mobile Ads' VideoController and its VideoLifecycleCallbacks. No ad fills, so
 * no video ever plays.
 */
package com.google.android.gms.ads;

/**
 * Video controller of a native ad.
 */
public class VideoController {

    /**
     * No video plays, so the callbacks are never told.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /**
     * Video events.
     */
    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
