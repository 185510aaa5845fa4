/*
 * Stores small app flags and counters in the private "CreativeArtStudio" shared-preferences file,
 * which every getter and setter here reopens by name. Reads fall back to false, 0 or null for
 * absent keys. Writes go through apply(), so they reach memory at once and disk later. Most public
 * methods are a getter and setter pair over one key. shouldShowEditorPrompt also writes when it
 * reads, and isDeviceVerified uses a stored key to look up the real value in SecureStore.
 */
package com.fennolor.art.studio.post.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennolor.art.studio.security.SecureStore;

/**
 * Data từ sharePreference lưu ở chế độ Mode_Private
 */
public class AppSettings {

    /**
     * Returns false when the key was never written, so every flag starts out off.
     */
    private static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(
                "CreativeArtStudio", Activity.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean isRatingHidden(Context context) {
        return getBoolean(context, "HideRating");
    }

    /**
     * Absent keys read as 0, which the counters and shouldShowEditorPrompt take as their starting
     * value.
     */
    private static int getInt(Context context, String key) {
        return context.getSharedPreferences(
                "CreativeArtStudio", Activity.MODE_PRIVATE).getInt(key, 0);
    }

    public static boolean shouldShowHelpRate(Context context) {
        return getBoolean(context, "ShowHelpRate");
    }

    public static int getNeedUpdate(Context context) {
        return getInt(context, "NeedUpdate");
    }

    public static int getSaveImage(Context context) {
        return getInt(context, "SaveImage");
    }

    public static int getShowBuyPre(Context context) {
        return getInt(context, "ShowBuyPre");
    }

    /**
     * Returns null for an absent key; isDeviceVerified catches that case with TextUtils.isEmpty.
     */
    private static String getString(Context context, String key) {
        return context.getSharedPreferences(
                "CreativeArtStudio", Activity.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The stored DeviceId is not the answer itself but the key under which SecureStore holds it.
     * Only a stored text of "true", in any letter case, yields true; a null read or any other text
     * gives false.
     */
    public static boolean isDeviceVerified(Context context) {
        String deviceId = getString(context, "DeviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            String deviceInfo = SecureStore.getInstance().read(context, deviceId);
            try {
                return Boolean.parseBoolean(deviceInfo);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reading counts as showing: each call below five raises the stored count, so the prompt comes
     * up on the first five calls only. Example: a stored 4 returns true and writes 5, and the next
     * call sees 5 and returns false without writing.
     */
    public static boolean shouldShowEditorPrompt(Context context) {
        int promptTime = getInt(context, "OpenEditor");
        if (promptTime < 5) {
            putInt(context, "OpenEditor", promptTime + 1);
            return true;
        }
        return false;
    }

    public static boolean isHomeTutorialShown(Context context) {
        return getBoolean(context, "TutorialHome");
    }

    public static boolean isStickerTutorialShown(Context context) {
        return getBoolean(context, "TutorialSticker");
    }

    public static boolean isStickerTabTutorialShown(Context context) {
        return getBoolean(context, "TutorialStickerTab");
    }

    /**
     * apply() returns before the disk write, but a later get on the same file already sees the new
     * value.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "CreativeArtStudio", Activity.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setRatingHidden(Context context, boolean hidden) {
        putBoolean(context, "HideRating", hidden);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "CreativeArtStudio", Activity.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setShowHelpRate(Context context, boolean show) {
        putBoolean(context, "ShowHelpRate", show);
    }

    public static void setNeedUpdate(Context context, int needUpdate) {
        putInt(context, "NeedUpdate", needUpdate);
    }

    public static void setSaveImage(Context context, int saveImage) {
        putInt(context, "SaveImage", saveImage);
    }

    public static void setShowBuyPre(Context context, int showBuyPre) {
        putInt(context, "ShowBuyPre", showBuyPre);
    }

    public static void setHomeTutorialShown(Context context, boolean isShown) {
        putBoolean(context, "TutorialHome", isShown);
    }

    public static void setStickerTutorialShown(Context context, boolean isShown) {
        putBoolean(context, "TutorialSticker", isShown);
    }

    public static void setStickerTabTutorialShown(Context context, boolean isShown) {
        putBoolean(context, "TutorialStickerTab", isShown);
    }


}
