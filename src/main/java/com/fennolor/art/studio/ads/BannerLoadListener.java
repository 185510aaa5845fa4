/*
 * Reports whether a banner view got an ad: onLoaded or onFailed.
 */
package com.fennolor.art.studio.ads;

public interface BannerLoadListener {
    void onLoaded();
    void onFailed();
}
