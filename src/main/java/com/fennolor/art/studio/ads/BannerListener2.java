package com.fennolor.art.studio.ads;

/**
 * Banner outcome. A disabled banner also counts as loaded.
 */
public interface BannerListener2 {
    void onLoaded();
    void onFailed();
}
