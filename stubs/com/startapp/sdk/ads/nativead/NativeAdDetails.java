/*
 * Stand-in for StartApp's NativeAdDetails, one loaded native ad. The stand-in never fills, so it
 * never hands one out.
 */
package com.startapp.sdk.ads.nativead;

import android.view.View;

/**
 * Assets of one native ad.
 */
public interface NativeAdDetails {

    String getTitle();

    String getDescription();

    String getImageUrl();

    String getSecondaryImageUrl();

    boolean isApp();

    void registerViewForInteraction(View view);
}
