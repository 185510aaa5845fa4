package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Google Mobile Ads: a static holder for one interstitial, banners added to a container, and
 * native ads loaded for the feed. A later init replaces the interstitial, so only the newest one
 * can be shown.
 */
public class AdMobAds {

    private static InterstitialAd interstitialAd;

    /**
     * Creates the interstitial and starts loading it; load-time events are ignored, since
     * showInterstitial asks isLoaded() itself.
     */
    public static void init(Context context, String interstitialId) {
        // A null or empty id skips loading entirely, which leaves any earlier interstitial in
        // place.
        if (interstitialId == null || interstitialId.equals("")) return;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.setAdListener(new AdListener() {
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads one native ad for the feed and hands the UnifiedNativeAd to callback.onLoaded; an
     * empty id or a failed load gives onFailed.
     */
    public static void loadNativeAd(Context context, String nativeId, LoadCallback callback) {
        if (nativeId == null || nativeId.equals("")) {
            if (callback != null) callback.onFailed();
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, nativeId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        if (callback != null) callback.onLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (callback != null) callback.onFailed();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adds a banner to the container; type 2 gives a medium rectangle, any other value a smart
     * banner. A failed load hides the container before the listener hears onFailed.
     */
    public static void showBanner(Activity activity, final ViewGroup container, int type, String bannerId, final BannerLoadListener listener, boolean disable) {
        // Skip loading: hide the container and report it as loaded
        if (disable) {
            container.setVisibility(View.GONE);
            if (listener != null) listener.onLoaded();
            return;
        }

        if (bannerId == null || bannerId.equals("")) {
            container.setVisibility(View.GONE);
            if (listener != null) listener.onFailed();
            return;
        }

        AdView adView = new AdView(activity);
        adView.setAdSize(type == 2 ? AdSize.MEDIUM_RECTANGLE : AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerId);
        // The listener is set even without a caller's listener, so a failed banner is always
        // hidden.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) listener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
                if (listener != null) listener.onFailed();
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial; onFinished follows its close, and onRetry is given at once
     * when none is loaded, so the caller can try another network.
     */
    public static void showInterstitial(Context context, final ShowCallback callback, boolean disable) {
        if (disable) {
            if (callback != null) callback.onFinished();
            return;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Replaces the load-time listener so the close reaches this call's callback.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (callback != null) callback.onFinished();
                    // Starts loading the next interstitial right after it closes, so the next show
                    // has a chance of finding one ready.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitialAd.show();
        } else {
            // Nothing was loaded, or the id was empty.
            if (callback != null) callback.onRetry();
        }
    }
}
