/*
 * Keeps process-wide static ad ids that AdController.loadAdIds copies from AdPrefs and that
 * AdConfig falls back to when a slot has no key. Each getter passes its stored value to
 * SecureStore.read and returns that result, so the values kept here are passed through SecureStore
 * before use. Values last only for the process and are null until their setter runs.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;

import com.fennolor.art.studio.security.SecureStore;

public class AdIdStore {

    /**
     * All fields start null and change only through the setters below; a getter called before
     * loadAdIds passes null to SecureStore.read.
     */
    private static String amBannerId;
    private static String amInterstitialId;
    private static String amNativeId;
    private static String amVideoId;
    private static String fbBannerId;
    private static String fbRewardId;
    private static String fbInterstitialId;
    private static String fbNativeId;
    private static String saId;

    /**
     * Nothing here caches the result of SecureStore.read; each call reads again.
     */
    public static String getAmVideoId(Context context) {
        return SecureStore.getInstance().read(context, amVideoId);
    }

    public static String getAmBannerId(Context context) {
        return SecureStore.getInstance().read(context, amBannerId);
    }

    public static String getAmInterstitialId(Context context) {
        return SecureStore.getInstance().read(context, amInterstitialId);
    }

    public static String getFbBannerId(Context context) {
        return SecureStore.getInstance().read(context, fbBannerId);
    }

    public static String getFbRewardId(Context context) {
        return SecureStore.getInstance().read(context, fbRewardId);
    }

    public static String getFbInterstitialId(Context context) {
        return SecureStore.getInstance().read(context, fbInterstitialId);
    }

    public static String getFbNativeId(Context context) {
        return SecureStore.getInstance().read(context, fbNativeId);
    }

    public static String getAmNativeId(Context context) {
        return SecureStore.getInstance().read(context, amNativeId);
    }

    public static String getSaId(Context context) {
        return SecureStore.getInstance().read(context, saId);
    }

    /**
     * The setters accept any value, including null or empty, but loadAdIds calls them only with
     * non-empty values.
     */
    public static void setAmBannerId(String id) {
        amBannerId = id;
    }

    public static void setFbBannerId(String id) {
        fbBannerId = id;
    }

    public static void setFbRewardId(String id) {
        fbRewardId = id;
    }

    public static void setFbInterstitialId(String id) {
        fbInterstitialId = id;
    }

    public static void setFbNativeId(String id) {
        fbNativeId = id;
    }

    public static void setFbVideoId(String id) {
        // The Facebook video id is not stored.
    }

    public static void setAmInterstitialId(String id) {
        amInterstitialId = id;
    }

    public static void setAmNativeId(String id) {
        amNativeId = id;
    }

    public static void setSaId(String id) {
        saId = id;
    }

    public static void setAmVideoId(String id) {
        amVideoId = id;
    }
}
