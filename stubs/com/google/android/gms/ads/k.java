/*
 * Stand-in for Google Mobile Ads' VideoController and its VideoLifecycleCallbacks (under the short
 * names the code uses). No ad fills, so no video ever plays.
 */
package com.google.android.gms.ads;

/**
 * Video controller of a native ad; a(k.a_2) is setVideoLifecycleCallbacks.
 */
public class k {

    /**
     * No video plays, so the callbacks are never told.
     */
    public void a(a_2 callbacks) {
    }

    /**
     * Video events; a() is onVideoEnd.
     */
    public abstract static class a_2 {

        public void a() {
        }
    }
}
