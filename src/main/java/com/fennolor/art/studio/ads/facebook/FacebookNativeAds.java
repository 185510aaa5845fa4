/*
 * Loads Facebook native ads in two ways: loadNativeAd hands the loaded NativeAd to a LoadCallback
 * for the caller to render, and showNativeAd loads one and renders it itself. Rendering goes
 * through inflateNativeAd, which inflates facebook_native_layout into the given container, fills
 * its texts from the ad, adds the AdChoices icon and registers the views for clicks. Both public
 * methods fail at once, with no SDK load, when the id is null or empty. Otherwise success and
 * failure arrive only through the SDK listener callbacks.
 */
package com.fennolor.art.studio.ads.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdLoadListener;
import com.fennolor.art.studio.ads.LoadCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAds {

    /**
     * Creates a new NativeAd on each call. The only references to it are the listener and the
     * callback that receives it.
     */
    public static void loadNativeAd(Context context, String adsId, LoadCallback callback) {
        if (adsId == null || adsId.equals("")) {
            if (callback != null) callback.onFailed();
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, adsId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            // Load failures reach the callback without the SDK's error message.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any view registration before passing the ad on, so the receiver starts
                // from an unregistered ad.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                if (callback != null) callback.onLoaded(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Needs an Activity for the inflater and for the AdChoicesView. The new layout is appended
     * after any children rootView already holds.
     */
    private static void inflateNativeAd(NativeAd nativeAd, Activity activity, ViewGroup rootView) {
        // Drops any earlier view registration before registerViewForInteraction binds this new
        // layout.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with attachToRoot false, so the cast receives the RelativeLayout itself and not
        // rootView; the addView below then attaches it.
        RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.facebook_native_layout, rootView, false);
        rootView.addView(adView);
        // Looked up on adView, so each ad's AdChoices icon goes into its own container.
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
        // Index 0 puts the icon before any children the layout already places in that container.
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle =adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia =adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext =adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody =adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel =adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction =adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdCallToAction);

        // Register the title, icon and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Unlike loadNativeAd, failures here carry a message: a fixed text for a missing id or a
     * mismatched ad, and otherwise the SDK's error text.
     */
    public static void showNativeAd(Activity activity, ViewGroup rootView, String adsId, AdLoadListener listener) {
        if (adsId == null || adsId.equals("")) {
            if (listener != null) listener.onFailed("adsId = null");
            return;
        }

        // Instantiate a NativeAd object.
        final NativeAd nativeAd = new NativeAd(activity, adsId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.v("Unity", "FB Native error: " + adError.getErrorMessage());
                if (listener != null) listener.onFailed(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The reported ad must be the same instance created above. A different one is
                // reported as a failure with the "nativeAd = null" text, and nothing is inflated.
                if (nativeAd == null || nativeAd != ad) {
                    if (listener != null) listener.onFailed("nativeAd = null");
                } else {
                    // Inflate Native Ad into Container
                    inflateNativeAd(nativeAd, activity, rootView);
                    // onLoaded fires only after the views are inflated, filled and registered.
                    if (listener != null) listener.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeAd.loadAd();
    }
}
