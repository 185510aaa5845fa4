/*
 * Stand-in for Google Mobile Ads' formats.UnifiedNativeAd, with the short getter names the code
 * uses. No request fills, so the stand-in never makes one.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.k;

/**
 * A loaded native ad's assets: a() advertiser, b() body, c() call to action, d() headline, e() icon,
 * g() price, h() star rating, i() store, j() video controller.
 */
public abstract class UnifiedNativeAd {

    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract b_2.b_3 e();

    public abstract String g();

    public abstract Double h();

    public abstract String i();

    public abstract k j();

    /**
     * Receives a native ad once it has loaded; set on an AdLoader.Builder.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
