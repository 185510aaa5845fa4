/*
 * Holds one process-wide set of ad settings: for each ad slot an optional key that, when set, is
 * passed to SecureStore to get the id, and otherwise the id comes from AdIdStore, plus the ordered
 * list of network codes that AdController walks. The configure methods build on each other:
 * configureAll calls configureExtended, which calls configure, and each stores its keys and then
 * starts loads only for ids that resolve to non-empty strings. The slot getters resolve their id
 * on every call, so keys set later change what later calls return.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.ads.facebook.FacebookAds;
import com.fennolor.art.studio.security.SecureStore;

import java.util.List;

public class AdConfig {

    /**
     * Created on the first getInstance call and kept for the process; AdController and the retry
     * classes read the network list from this one object.
     */
    private static AdConfig instance;

    /**
     * Keys for the am slots; a null or empty key means the matching AdIdStore id is used instead.
     */
    private String amBannerKey, amInterstitialKey, amNativeKey, amVideoKey;
    private String fbBannerKey, fbRewardKey, fbInterstitialKey, fbNativeKey;
    private String saIdKey;
    /**
     * Network codes in priority order, such as "am", "sa" or "fb"; entry 0 is tried first and the
     * controller looks at no more than three entries. Null until setAdTypes is called.
     */
    private List<String> adTypes;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * Each slot getter works the same way: with no key, e.g. amBannerKey null or "", it returns
     * AdIdStore's id, otherwise SecureStore's read of the key. AdConfig keeps no copy of the
     * result, so each call looks it up again.
     */
    public String getAmBanner(Context context) {
        if (amBannerKey == null || amBannerKey.equals("")) {
            return AdIdStore.getAmBannerId(context);
        }
        return SecureStore.getInstance().read(context, amBannerKey);
    }

    public String getAmInterstitial(Context context) {
        if (amInterstitialKey == null || amInterstitialKey.equals("")) {
            return AdIdStore.getAmInterstitialId(context);
        }
        return SecureStore.getInstance().read(context, amInterstitialKey);
    }

    public String getAmNative(Context context) {
        if (amNativeKey == null || amNativeKey.equals("")) {
            return AdIdStore.getAmNativeId(context);
        }
        return SecureStore.getInstance().read(context, amNativeKey);
    }

    public String getAmVideo(Context context) {
        if (amVideoKey == null || amVideoKey.equals("")) {
            return AdIdStore.getAmVideoId(context);
        }
        return SecureStore.getInstance().read(context, amVideoKey);
    }

    public String getFbBanner(Context context) {
        if (fbBannerKey == null || fbBannerKey.equals("")) {
            return AdIdStore.getFbBannerId(context);
        }
        return SecureStore.getInstance().read(context, fbBannerKey);
    }

    public String getFbInterstitial(Context context) {
        if (fbInterstitialKey == null || fbInterstitialKey.equals("")) {
            return AdIdStore.getFbInterstitialId(context);
        }
        return SecureStore.getInstance().read(context, fbInterstitialKey);
    }

    public String getFbNative(Context context) {
        if (fbNativeKey == null || fbNativeKey.equals("")) {
            return AdIdStore.getFbNativeId(context);
        }
        return SecureStore.getInstance().read(context, fbNativeKey);
    }

    public String getFbReward(Context context) {
        if (fbRewardKey == null || fbRewardKey.equals("")) {
            return AdIdStore.getFbRewardId(context);
        }
        return SecureStore.getInstance().read(context, fbRewardKey);
    }

    public String getSaId(Context context) {
        if (saIdKey == null || saIdKey.equals("")) {
            return AdIdStore.getSaId(context);
        }
        return SecureStore.getInstance().read(context, saIdKey);
    }

    public List<String> getAdTypes() {
        return adTypes;
    }

    /**
     * True only for a non-null, non-empty list; callers check this before reading index 0.
     */
    public boolean hasAdTypes() {
        return adTypes != null && adTypes.size() > 0;
    }

    /**
     * Compares only entry 0, so the list ["sa","am"] makes this false and isSaPrimary true.
     */
    public boolean isAmPrimary() {
        return hasAdTypes() && adTypes.get(0).equals("am");
    }

    public boolean isSaPrimary() {
        return hasAdTypes() && adTypes.get(0).equals("sa");
    }

    /**
     * Keys are stored first because getAmVideo and getAmInterstitial below read them. The video
     * manager is set up and loaded, and AdMobAds set up, only when the resolved id is non-null and
     * non-empty; the banner and native keys are only stored.
     */
    public void configure(Context context, String amBannerKey, String amInterstitialKey, String amVideoKey, String amNativeKey) {
        this.amBannerKey = amBannerKey;
        this.amInterstitialKey = amInterstitialKey;
        this.amVideoKey = amVideoKey;
        this.amNativeKey = amNativeKey;

        String videoId = getAmVideo(context);
        if (videoId != null && !videoId.equals("")) {
            InterstitialManager.getInstance(context).init(videoId);
            InterstitialManager.getInstance(context).load();
        }

        String interstitialId = getAmInterstitial(context);
        if (interstitialId != null && !interstitialId.equals("")) {
            AdMobAds.init(context, interstitialId);
        }
    }

    /**
     * The am setup runs first through configure. Then the fb keys are stored, and an fb
     * interstitial load starts when its id resolves to a non-empty string.
     */
    public void configureExtended(Context context, String amBannerKey, String amInterstitialKey, String amVideoKey, String amNativeKey, String fbBannerKey, String fbRewardKey, String fbInterstitialKey, String fbVideoKey, String fbNativeKey) {
        configure(context, amBannerKey, amInterstitialKey, amVideoKey, amNativeKey);

        this.fbBannerKey = fbBannerKey;
        this.fbInterstitialKey = fbInterstitialKey;
        this.fbRewardKey = fbRewardKey;
        this.fbNativeKey = fbNativeKey;

        String fbId = getFbInterstitial(context);
        if (fbId != null && !fbId.equals("")) {
            FacebookAds.loadInterstitial(context, getFbInterstitial(context));
        }
    }

    /**
     * The sa key is stored last and nothing is started for it here; sa setup happens in
     * AdController.initSaAds, which reads getSaId.
     */
    public void configureAll(Context context, String amBannerKey, String amInterstitialKey, String amVideoKey, String amNativeKey, String fbBannerKey, String fbRewardKey, String fbInterstitialKey, String fbVideoKey, String fbNativeKey, String saIdKey) {
        configureExtended(context, amBannerKey, amInterstitialKey, amVideoKey, amNativeKey, fbBannerKey, fbRewardKey, fbInterstitialKey, fbVideoKey, fbNativeKey);

        this.saIdKey = saIdKey;
    }

    /**
     * Whether the Google video ad, the one a locked item's download plays first, is ready.
     */
    public boolean isAdLoaded() {
        return InterstitialManager.getInstance(MainApplication.getInstance()).isLoaded();
    }

    /**
     * Starts loading that video ad; does nothing until configure has set its id.
     */
    public void loadAd() {
        InterstitialManager.getInstance(MainApplication.getInstance()).load();
    }

    /**
     * The list is kept by reference, not copied; AdController.loadAdTypeList passes in a new list
     * built from stored JSON.
     */
    public void setAdTypes(List<String> adTypes) {
        this.adTypes = adTypes;
    }
}
