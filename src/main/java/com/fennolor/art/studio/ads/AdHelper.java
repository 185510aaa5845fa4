/*
 * Wraps the StartApp SDK for the app's ad slots: static init methods create the shared native and
 * interstitial ad objects, and the load and show methods use them, reporting back through the
 * callback or listener passed in. Native ads are requested without automatic bitmap download.
 * showNativeAd inflates a layout into the given container, loads its images with Picasso and
 * registers the view with the SDK. Banners are added straight into a container, which is hidden
 * when no ad arrives. initNativeAd must run before loadNativeAd or showNativeAd, which use
 * nativeAd without a null check, while showInterstitial falls back to onRetry when
 * initInterstitial has not run.
 */
package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cas2.wild.animal.photo.editor.R;

import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import com.fennolor.art.studio.util.AppUtils;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Created by initNativeAd; both native load paths read their ad list from this object inside
     * their listeners.
     */
    private static StartAppNativeAd nativeAd;
    private static StartAppAd interstitialAd;
    /**
     * Replaced by each loadVideoAd call.
     */
    private static StartAppAd rewardedAd;

    /**
     * Only the first returned NativeAdDetails reaches callback.onLoaded; an empty list and a load
     * failure both end in onFailed, and a null callback is ignored.
     */
    public static void loadNativeAd(LoadCallback callback) {
        NativeAdPreferences prefs = new NativeAdPreferences()
                .setAutoBitmapDownload(false)
                .setPrimaryImageSize(4)
                .setSecondaryImageSize(3);

        AdEventListener listener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The list comes from the shared nativeAd, not the ad argument, so it reflects
                // whatever that object last received.
                ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (ads.size() > 0) {
                    if (callback != null) {
                        callback.onLoaded(ads.get(0));
                    }
                } else if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };

        // Throws NullPointerException if initNativeAd has not been called.
        nativeAd.loadAd(prefs, listener);
    }

    public static void initNativeAd(Context context) {
        nativeAd = new StartAppNativeAd(context);
    }

    public static void initInterstitial(Context context) {
        interstitialAd = new StartAppAd(context);
    }

    public static void initSdk(Context context, String id) {
        StartAppSDK.init(context, id, false);
        // The consent is recorded with the current time as its timestamp.
        StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), false);
        // Turns off the SDK's splash ad.
        StartAppAd.disableSplash();
    }

    /**
     * callback gets onResult(true) only when a video completes; no other outcome reaches it
     * through this listener.
     */
    public static void loadVideoAd(Context context, ResultCallback callback) {
        rewardedAd = new StartAppAd(context);
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * Adds the inflated layout to container before filling it, then binds icon, cover, title, body
     * and button label and registers the root with the SDK. Any exception goes to
     * listener.onFailed with an "error: " prefix, and the partly filled root may already be in the
     * container by then.
     */
    private static void populateNativeAdView(Activity activity, ViewGroup container, NativeAdDetails ad, AdLoadListener listener) {
        if (ad == null) {
            if (listener != null) {
                listener.onFailed("ad = null");
            }
            return;
        }
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // attachToRoot is false so container supplies the layout params while the view is
            // added by hand on the next line.
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.startapp_native_layout, container, false);
            container.addView(root);
            ImageView iconView = root.findViewById(R.id.ad_app_icon);
            TextView titleView = root.findViewById(R.id.ad_headline);
            TextView bodyView = root.findViewById(R.id.ad_body);
            ImageView coverView = root.findViewById(R.id.imvCover);
            Button ctaButton = root.findViewById(R.id.ad_call_to_action);
            // The secondary image fills the icon and the primary image fills the cover.
            Picasso.with(activity).load(ad.getSecondaryImageUrl()).into(iconView);
            Picasso.with(activity).load(ad.getImageUrl()).into(coverView);
            titleView.setText(ad.getTitle());
            bodyView.setText(ad.getDescription());
            // App ads show "Install"; any other ad shows "Open".
            ctaButton.setText(ad.isApp() ? "Install" : "Open");
            // Registers the whole root, so the SDK tracks impressions and clicks on any part of
            // it.
            ad.registerViewForInteraction(root);
            if (listener != null) {
                listener.onLoaded();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed("error: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * size selects the format: 2 gives a medium-rectangle Mrec, any other value (for example 1) a
     * standard Banner.
     */
    public static void showBanner(Activity activity, ViewGroup container, int size, BannerLoadListener listener, boolean forceHide) {
        // Skip loading: hide the container and report it as loaded
        if (forceHide) {
            container.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoaded();
            }
            return;
        }

        // Impressions and clicks are ignored; only receive and failure reach listener.
        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Hide the container when no ad is available
                container.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        };

        if (size == 2) {
            Mrec mrec = new Mrec(activity, bannerListener);
            container.addView(mrec);
        } else {
            Banner banner = new Banner(activity, bannerListener);
            container.addView(banner);
        }
    }

    /**
     * callback.onFinished runs when the interstitial is closed or when skipIfDisabled is true; no
     * network, no interstitial object, or an ad the SDK did not display all lead to onRetry.
     */
    public static void showInterstitial(Context context, ShowCallback callback, boolean skipIfDisabled) {
        if (skipIfDisabled) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        // Checked first, so offline the SDK is never asked to show anything.
        if (AppUtils.isNetworkAvailable(context)) {
            if (interstitialAd != null) {
                AdDisplayListener listener = new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        if (callback != null) {
                            callback.onRetry();
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }
                };
                // The outcome arrives later through listener, not from this call.
                interstitialAd.showAd(listener);
            } else {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        } else {
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

    /**
     * Uses the same request settings as loadNativeAd, but a received ad is rendered into container
     * via populateNativeAdView, and every failure passes a reason string to listener.onFailed.
     */
    public static void showNativeAd(Activity activity, ViewGroup container, AdLoadListener listener) {
        NativeAdPreferences prefs = new NativeAdPreferences()
                .setAutoBitmapDownload(false)
                .setPrimaryImageSize(4)
                .setSecondaryImageSize(3);

        AdEventListener adListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (ads.size() > 0) {
                    populateNativeAdView(activity, container, ads.get(0), listener);
                } else if (listener != null) {
                    listener.onFailed("ads.size() == 0");
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (listener != null) {
                    // Forwards the SDK's own error text for the failed request.
                    listener.onFailed(ad.getErrorMessage());
                }
            }
        };

        nativeAd.loadAd(prefs, adListener);
    }
}
