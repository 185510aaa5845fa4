/*
 * Stand-in for Facebook Audience Network's NativeAdListener.
 */
package com.facebook.ads;

/**
 * Events of a native ad, besides those of every ad.
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
