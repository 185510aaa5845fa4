/*
 * Static entry points that route each ad request (native load, video load, banner, interstitial
 * and native view) to a network chosen by code from AdConfig's list. initAds must run first: it
 * sets the prefs file name, copies stored ids from AdPrefs into AdIdStore, parses the stored
 * network list into AdConfig, then starts the enabled networks. When a list exists, entry 0 is
 * tried, and a failure moves to entry 1 and then to entry 2 through nested callbacks or the Retry
 * classes. With no list, only "am" is tried, with no fallback.
 */
package com.fennolor.art.studio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.art.studio.ads.facebook.FacebookAds;
import com.fennolor.art.studio.ads.facebook.FacebookNativeAds;
import com.fennolor.art.studio.util.AppUtils;
import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdController {

    // Tries the configured networks in list order, at most three, before reporting failure.
    public static void loadWithFallback(Context context, LoadCallback callback) {
        // With an empty or missing list only "am" is tried, and its failure goes straight to the
        // caller. Example: with ["fb","am"], an fb failure starts an am load, and an am failure
        // reaches callback.onFailed because there is no entry 2.
        if (AdConfig.getInstance().hasAdTypes()) {
            String type = AdConfig.getInstance().getAdTypes().get(0);
            loadFromNetwork(context, type, new LoadCallback() {
                @Override
                public void onLoaded(Object ad) {
                    if (callback != null) callback.onLoaded(ad);
                }

                @Override
                public void onFailed() {
                    // The list is read again when a failure arrives, not captured at the start, so
                    // a setAdTypes call made while a load is in flight changes which fallback
                    // runs.
                    if (AdConfig.getInstance().getAdTypes().size() > 1) {
                        String secondType = AdConfig.getInstance().getAdTypes().get(1);
                        loadFromNetwork(context, secondType, new LoadCallback() {
                            @Override
                            public void onLoaded(Object ad) {
                                if (callback != null) callback.onLoaded(ad);
                            }

                            @Override
                            public void onFailed() {
                                if (AdConfig.getInstance().getAdTypes().size() > 2) {
                                    String thirdType = AdConfig.getInstance().getAdTypes().get(2);
                                    // The caller's callback is passed directly, so a third failure
                                    // ends the chain with no further wrapping.
                                    loadFromNetwork(context, thirdType, callback);
                                } else {
                                    if (callback != null) callback.onFailed();
                                }
                            }
                        });
                    } else {
                        if (callback != null) callback.onFailed();
                    }
                }
            });
        } else {
            loadFromNetwork(context, "am", callback);
        }
    }

    /**
     * Maps a network code to its loader. A null or unknown code fails through the callback at once
     * instead of throwing, which lets the fallback move on. Codes are matched case-sensitively, so
     * "AM" counts as unknown.
     */
    private static void loadFromNetwork(Context context, String type, LoadCallback callback) {
        if (type == null) {
            if (callback != null) callback.onFailed();
            return;
        }

        if (type.equals("am")) {
            AdMobAds.loadNativeAd(context, AdConfig.getInstance().getAmNative(context), callback);
        } else if (type.equals("sa")) {
            AdHelper.loadNativeAd(callback);
        } else if (type.equals("fb")) {
            FacebookNativeAds.loadNativeAd(context, AdConfig.getInstance().getFbNative(context), callback);
        } else {
            if (callback != null) callback.onFailed();
        }
    }

    /**
     * Order matters: the prefs file name is set before any read, and AdIdStore is filled before
     * the init steps below resolve ids through AdConfig. The type list is loaded first, but the
     * init steps themselves do not read it.
     */
    public static void initAds(Context context, String prefName,
                              boolean enableGoogleAds,
                              boolean enableFacebookAds,
                              boolean enableSaAds) {
        // All later AdPrefs reads and writes use this SharedPreferences file name in place of the
        // default set in AdPrefs.
        AdPrefs.setPrefName(prefName);

        loadAdIds(context);

        loadAdTypeList(context);

        if (enableGoogleAds) {
            initGoogleAds(context);
        }
        if (enableFacebookAds) {
            initFacebookAds(context);
        }
        if (enableSaAds) {
            initSaAds(context);
        }
    }

    /**
     * Ids come from AdConfig, so a key set through configure takes precedence over the id loaded
     * from prefs into AdIdStore.
     */
    private static void initGoogleAds(Context context) {
        com.google.android.gms.ads.MobileAds.initialize(context);

        InterstitialManager.getInstance(context).init(AdConfig.getInstance().getAmVideo(context));
        InterstitialManager.getInstance(context).load();

        AdMobAds.init(context, AdConfig.getInstance().getAmInterstitial(context));
    }

    private static void initFacebookAds(Context context) {
        AudienceNetworkAds.initialize(context);
        FacebookAds.loadInterstitial(context, AdConfig.getInstance().getFbInterstitial(context));
    }

    /**
     * Public so it can be called apart from initAds. The sa SDK and its interstitial and native
     * setup run only when the sa id resolves to non-empty, as judged by AppUtils.isEmpty.
     */
    public static void initSaAds(Context context) {
        String saId = AdConfig.getInstance().getSaId(context);
        if (!AppUtils.isEmpty(saId)) {
            AdHelper.initSdk(context, saId);
            AdHelper.initInterstitial(context);
            AdHelper.initNativeAd(context);
        }
    }

    /**
     * Uses only entry 0 of the list, with no fallback; any code other than "am" or "sa", including
     * "fb", reports false.
     */
    public static void loadWithResult(Context context, ResultCallback listener) {
        if (AdConfig.getInstance().hasAdTypes()) {
            String type = AdConfig.getInstance().getAdTypes().get(0);
            loadFromNetworkWithResult(context, listener, type);
        } else {
            loadFromNetworkWithResult(context, listener, "am");
        }
    }

    private static void loadFromNetworkWithResult(final Context context, final ResultCallback listener, String type) {
        if (type == null) {
            if (listener != null) listener.onResult(false);
            return;
        }

        if (type.equals("am")) {
            InterstitialManager.getInstance(context).loadVideo(listener);
        } else if (type.equals("sa")) {
            AdHelper.loadVideoAd(context, listener);
        } else {
            if (listener != null) listener.onResult(false);
        }
    }

    /**
     * The stored value is a JSON array of codes; for example ["am","fb"] becomes a two-item list.
     * Each item is read with optString, so a non-string item is turned into text rather than
     * rejected. When the pref is empty or fails to parse, AdConfig's list is left as it was.
     */
    private static void loadAdTypeList(Context context) {
        String data = AdPrefs.getAdTypeListPref(context);
        if (!AppUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                List<String> typeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeList.add(jsonArray.optString(i));
                }
                AdConfig.getInstance().setAdTypes(typeList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each stored id is copied into AdIdStore only when it is non-empty, so an id set earlier in
     * the process is not overwritten by a missing pref.
     */
    private static void loadAdIds(Context context) {
        String amBannerId = AdPrefs.getAmBannerPref(context);
        if (!AppUtils.isEmpty(amBannerId)) {
            AdIdStore.setAmBannerId(amBannerId);
        }

        String amInterId = AdPrefs.getAmInterstitialPref(context);
        if (!AppUtils.isEmpty(amInterId)) {
            AdIdStore.setAmInterstitialId(amInterId);
        }

        String amNativeId = AdPrefs.getAmNativePref(context);
        if (!AppUtils.isEmpty(amNativeId)) {
            AdIdStore.setAmNativeId(amNativeId);
        }

        String amVideoId = AdPrefs.getAmVideoPref(context);
        if (!AppUtils.isEmpty(amVideoId)) {
            AdIdStore.setAmVideoId(amVideoId);
        }

        String fbBannerId = AdPrefs.getFbBannerPref(context);
        if (!AppUtils.isEmpty(fbBannerId)) {
            AdIdStore.setFbBannerId(fbBannerId);
        }

        String fbRewardId = AdPrefs.getFbRewardPref(context);
        if (!AppUtils.isEmpty(fbRewardId)) {
            AdIdStore.setFbRewardId(fbRewardId);
        }

        String fbInterId = AdPrefs.getFbInterstitialPref(context);
        if (!AppUtils.isEmpty(fbInterId)) {
            AdIdStore.setFbInterstitialId(fbInterId);
        }

        String fbNativeId = AdPrefs.getFbNativePref(context);
        if (!AppUtils.isEmpty(fbNativeId)) {
            AdIdStore.setFbNativeId(fbNativeId);
        }

        String fbVideoId = AdPrefs.getFbVideoPref(context);
        if (!AppUtils.isEmpty(fbVideoId)) {
            AdIdStore.setFbVideoId(fbVideoId);
        }

        String saId = AdPrefs.getSaIdPref(context);
        if (!AppUtils.isEmpty(saId)) {
            AdIdStore.setSaId(saId);
        }
    }

    public static void showBanner(Activity activity, final ViewGroup bannerView, int type) {
        showBannerOrHide(activity, bannerView, type, false);
    }

    public static void showBannerWithListener(Activity activity, final ViewGroup bannerView, int type, BannerLoadListener listener) {
        showBannerWithFallback(activity, bannerView, type, listener, false);
    }

    /**
     * With a list, a BannerRetry wraps the caller's listener so that failures fall through to
     * entries 1 and 2; without one, only "am" is used and the caller's listener gets its result
     * directly. adType is passed unchanged to every network call.
     */
    public static void showBannerWithFallback(final Activity activity, final ViewGroup bannerView, final int adType, BannerLoadListener listener, boolean disable) {
        if (AdConfig.getInstance().hasAdTypes()) {
            String type = AdConfig.getInstance().getAdTypes().get(0);
            showBannerNetwork(activity, bannerView, adType, disable, type, new BannerRetry(listener, bannerView, activity, adType, disable));
        } else {
            showBannerNetwork(activity, bannerView, adType, disable, "am", listener);
        }
    }

    public static void showBannerOrHide(Activity activity, final ViewGroup bannerView, int type, boolean disable) {
        showBannerWithFallback(activity, bannerView, type, null, disable);
    }

    /**
     * disable short-circuits before any network work: the view is hidden and onLoaded, not
     * onFailed, is reported, so the retry wrappers stop there.
     */
    static void showBannerNetwork(Activity activity, ViewGroup bannerView, int type, boolean disable, String network, BannerLoadListener listener) {
        if (disable) {
            bannerView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoaded();
            }
            return;
        }

        if (network == null) {
            if (listener != null) listener.onFailed();
            return;
        }

        if (network.equals("am")) {
            AdMobAds.showBanner(activity, bannerView, type, AdConfig.getInstance().getAmBanner(activity), listener, disable);
        } else if (network.equals("sa")) {
            AdHelper.showBanner(activity, bannerView, type, listener, disable);
        } else if (network.equals("fb")) {
            // For fb, type 2 uses the fb reward id in place of the fb banner id; any other value
            // uses the banner id.
            if (type == 2) {
                FacebookAds.showBanner(activity, bannerView, type, AdConfig.getInstance().getFbReward(activity), listener);
            } else {
                FacebookAds.showBanner(activity, bannerView, type, AdConfig.getInstance().getFbBanner(activity), listener);
            }
        } else if (listener != null) {
            listener.onFailed();
        }
    }

    public static void showInterstitial(final Context context, final InterstitialListener listener) {
        showInterstitialWithFallback(context, listener, false);
    }

    public static void showInterstitialWithFallback(Context context, InterstitialListener listener,
            boolean disable) {
        // Both outcomes close the caller's listener, so with no network list a failure on "am"
        // ends the flow with onClosed rather than trying another network.
        ShowCallback showCallback = new ShowCallback() {
            @Override
            public void onRetry() {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onFinished() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        };

        // With a list, InterstitialRetry receives the onRetry signal and moves on to entry 1;
        // showCallback is kept for the entry-2 attempt.
        if (AdConfig.getInstance().hasAdTypes()) {
            String type = AdConfig.getInstance().getAdTypes().get(0);
            showInterstitialNetwork(context, disable, type,
                    new InterstitialRetry(listener, context, disable, showCallback));
        } else {
            showInterstitialNetwork(context, disable, "am", showCallback);
        }
    }

    /**
     * disable, a null code and an unknown code all report onFinished rather than onRetry, so the
     * retry chain ends instead of moving on.
     */
    static void showInterstitialNetwork(Context context, boolean disable, String network, ShowCallback callback) {
        if (disable) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        if (network == null) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        if (network.equals("sa")) {
            AdHelper.showInterstitial(context, callback, disable);
        } else if (network.equals("am")) {
            AdMobAds.showInterstitial(context, callback, disable);
        } else if (network.equals("fb")) {
            FacebookAds.showInterstitial(context, callback);
        } else if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Uses the same three-step fallback through NativeRetry and NativeRetryListener; with no list,
     * only "am" is tried.
     */
    public static void loadNative(Activity activity, ViewGroup container, AdLoadListener listener) {
        if (AdConfig.getInstance().hasAdTypes()) {
            String type = AdConfig.getInstance().getAdTypes().get(0);
            loadNativeNetwork(activity, type, container, new NativeRetry(listener, activity, container));
        } else {
            loadNativeNetwork(activity, "am", container, listener);
        }
    }

    /**
     * A null code fails with "type = null" and an unknown one with "type = empty"; both go to the
     * listener, so a retry wrapper can move on.
     */
    static void loadNativeNetwork(Activity activity, String network, final ViewGroup container, AdLoadListener listener) {
        if (network == null) {
            if (listener != null) listener.onFailed("type = null");
            return;
        }

        if (network.equals("am")) {
            AdMobNativeAds.showNativeAd(activity, container, AdConfig.getInstance().getAmNative(activity), listener);
        } else if (network.equals("sa")) {
            AdHelper.showNativeAd(activity, container, listener);
        } else if (network.equals("fb")) {
            FacebookNativeAds.showNativeAd(activity, container, AdConfig.getInstance().getFbNative(activity), listener);
        } else if (listener != null) {
            listener.onFailed("type = empty");
        }
    }
}
