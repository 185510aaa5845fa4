package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cas2.wild.animal.photo.editor.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobNativeAds {

    /**
     * Loads a native ad and inflates it into rootView only once loading succeeds; an empty id or a
     * failed load reaches the listener with a message.
     */
    public static void showNativeAd(final Activity activity, final ViewGroup rootView, String adsId, final AdLoadListener listener) {
        if (adsId == null || adsId.equals("")) {
            if (listener != null) listener.onFailed("adsId = null");
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(activity, adsId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        inflateNativeAd(nativeAd, activity, rootView);
                        if (listener != null) listener.onLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (listener != null) listener.onFailed("error code = " + errorCode);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds the unified ad layout inside rootView, registers its headline, body, call-to-action
     * and media views, and fills the texts; setNativeAd comes last, after the assets.
     */
    private static void inflateNativeAd(UnifiedNativeAd nativeAd, Activity activity, ViewGroup rootView) {
        View root = LayoutInflater.from(activity).inflate(R.layout.item_social_ads_admob_unified, rootView, false);
        rootView.addView(root);
        UnifiedNativeAdView adView = root.findViewById(R.id.ad_view);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
    }
}
