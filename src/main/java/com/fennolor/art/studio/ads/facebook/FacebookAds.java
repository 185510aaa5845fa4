/*
 * Loads and shows ads through the Facebook ads SDK: one interstitial is kept in a static field,
 * and banners are created per call. loadInterstitial must run before showInterstitial, which
 * otherwise answers onRetry at once; it builds the shared interstitial with an empty listener and
 * starts loading. showInterstitial swaps in a listener tied to its callback and shows the ad only
 * when it is loaded and not invalidated; after a dismissal it reloads the same object for the next
 * show. showBanner adds a new AdView to the given container and relays load success or failure to
 * an optional BannerLoadListener.
 */
package com.fennolor.art.studio.ads.facebook;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.fennolor.art.studio.ads.BannerLoadListener;
import com.fennolor.art.studio.ads.ShowCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAds {

    /**
     * Shared by loadInterstitial and showInterstitial. It is null until the first load with a
     * non-empty id, and each later such load replaces it.
     */
    private static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context,String adsId) {
        // A null or empty id returns without touching the field, so any earlier interstitial stays
        // in place.
        if (adsId == null || adsId.equals("")) return;
        interstitialAd = new InterstitialAd(context, adsId);
        // Every callback of this listener is empty; showInterstitial replaces it before showing.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }


    public static void showBanner(Context context, ViewGroup rootView, int size, String adsId, BannerLoadListener bannerListener) {

        // An empty id fails synchronously through the listener, before any view is created.
        if (adsId == null || adsId.equals("")) {
            if (bannerListener != null) bannerListener.onFailed();
            return;
        }

        // Any size other than 2 keeps BANNER_HEIGHT_50 and 2 selects RECTANGLE_HEIGHT_250; for
        // example, size 1 gives BANNER_HEIGHT_50.
        AdSize adSize;
            adSize = AdSize.BANNER_HEIGHT_50;
        if (size == 2) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }
             AdView adView = new AdView(context, adsId, adSize);
        // The view is attached before it loads, so it sits in the container even if the load later
        // fails. With a null rootView the view is created and loaded but is placed nowhere.
        if (rootView != null) {
            rootView.addView(adView);
        }

        // Without a listener no AdListener is set, and load results go unreported.
        if (bannerListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.v("Unity", "FB banner error: " + adError.getErrorMessage());
                    if (bannerListener != null) bannerListener.onFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (bannerListener != null) bannerListener.onLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }

        // Request an ad
        adView.loadAd();
    }

    public static void showInterstitial(final Context context,final ShowCallback callback) {

        // The listener is replaced on every call, so dismissal and errors reach this call's
        // callback and not an earlier one.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (callback != null) callback.onFinished();
                    // Starts loading the next interstitial right after dismissal, so the next show
                    // has a chance of finding one ready. Its load events reach no listener, so a
                    // failed load does not ask this finished callback to retry.
                    interstitialAd.setAdListener(null);
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    Log.v("Unity", "FB Interstitial error: " + error.getErrorMessage());
                    if (callback != null) callback.onRetry();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // An invalidated ad is not shown; the caller is told to retry, and the event name goes
            // to AdEventLogger.
            if (interstitialAd.isAdInvalidated()) {
                if (callback != null) callback.onRetry();
                AdEventLogger.logEvent(context, "InterstitialInvalidated");
            } else {
                // A load that is still in progress, or one that failed, also gets onRetry instead
                // of a wait.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (callback != null) callback.onRetry();
                }
            }
        } else {
            // No interstitial has been created yet, because loadInterstitial has not run with a
            // non-empty id.
            if (callback != null) callback.onRetry();
        }

    }
}
