/*
 * Reads and writes the stored ad settings, the network list as JSON text and one id per network
 * slot, as strings in one private SharedPreferences file. Each getter and setter pairs with a
 * fixed key, and all of them go through readPref and writePref, which open the file named by
 * prefName at call time. AdController.initAds sets that name first, so calls made before it use
 * the default name.
 */
package com.fennolor.art.studio.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPrefs {

    /**
     * Static and shared by all calls; changing it points later reads and writes at a different
     * file without moving the values already stored.
     */
    private static String prefName = "FRM";

    /**
     * Holds the network list as a JSON array string, which AdController.loadAdTypeList parses.
     */
    public static String getAdTypeListPref(Context context) {
        return readPref(context, "ad_type_list");
    }

    public static String getAmBannerPref(Context context) {
        return readPref(context, "am_ba");
    }

    public static String getAmInterstitialPref(Context context) {
        return readPref(context, "am_in");
    }

    public static String getAmNativePref(Context context) {
        return readPref(context, "am_na");
    }

    public static String getAmVideoPref(Context context) {
        return readPref(context, "am_vi");
    }

    public static String getFbBannerPref(Context context) {
        return readPref(context, "fb_ba");
    }

    public static String getFbInterstitialPref(Context context) {
        return readPref(context, "fb_in");
    }

    public static String getFbNativePref(Context context) {
        return readPref(context, "fb_na");
    }

    public static String getFbRewardPref(Context context) {
        return readPref(context, "fb_re");
    }

    public static String getFbVideoPref(Context context) {
        return readPref(context, "fb_vi");
    }

    public static String getSaIdPref(Context context) {
        return readPref(context, "sa_id");
    }

    /**
     * Returns null when the key has never been written to the current file.
     */
    private static String readPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static void setAdTypeListPref(Context context, String data) {
        writePref(context, "ad_type_list", data);
    }

    public static void setAmBannerPref(Context context, String data) {
        writePref(context, "am_ba", data);
    }

    public static void setAmInterstitialPref(Context context, String data) {
        writePref(context, "am_in", data);
    }

    public static void setAmNativePref(Context context, String data) {
        writePref(context, "am_na", data);
    }

    public static void setAmVideoPref(Context context, String data) {
        writePref(context, "am_vi", data);
    }

    public static void setFbBannerPref(Context context, String data) {
        writePref(context, "fb_ba", data);
    }

    public static void setFbInterstitialPref(Context context, String data) {
        writePref(context, "fb_in", data);
    }

    public static void setFbNativePref(Context context, String data) {
        writePref(context, "fb_na", data);
    }

    public static void setFbRewardPref(Context context, String data) {
        writePref(context, "fb_re", data);
    }

    public static void setFbVideoPref(Context context, String data) {
        writePref(context, "fb_vi", data);
    }

    public static void setPrefName(String name) {
        prefName = name;
    }

    public static void setSaIdPref(Context context, String data) {
        writePref(context, "sa_id", data);
    }

    /**
     * apply() writes to disk in the background but updates the in-memory value at once, so a
     * readPref right after sees the new value. Passing a null value removes the key, so a later
     * read returns null.
     */
    private static void writePref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
