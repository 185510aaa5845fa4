/*
 * Builds resource locations under one base path that is read from SecureStore and cached in a
 * static field. It also bundles sticker and frame lists with their type names. Every static path
 * helper goes through getBasePath, so the first call does the secure read and later calls reuse
 * it. Spaces in codes become %20 before the codes are joined into paths.
 */
package com.fennolor.art.studio.n;

import android.content.Context;

import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.security.SecureStore;

import java.util.List;

public class ResourcePaths {

    private static String cachedBasePath = null;

    // Decrypted once and cached for later calls
    public static String getBasePath(Context context) {
        // An empty string counts as unset, so the read repeats on each call until it returns
        // something non-empty.
        if (cachedBasePath == null || cachedBasePath.equals("")) {
            cachedBasePath = SecureStore.getInstance().read(context, "q20uwU+Gs1MzHQoEZPgiVUib7h8oh4Tn2EVOcBWnQRNM5vkELTktysuzaIKwC7Fcf7l78WIWr79RgimP146sRqRYgUDE9fzqEUljLZG0Hts=");
        }
        return cachedBasePath;
    }

    /**
     * For example, code "Summer Set" with isHD true gives base/resource/f/Summer%20Set, and with
     * isHD false the f becomes s.
     */
    private static String buildResourceDir(Context context, String code, boolean isHD) {
        return getBasePath(context) + "/" +
                "resource" + "/" +
                (isHD ? "f" : "s") +
                "/" + code.replaceAll(" ", "%20");
    }

    public static String toDatFileName(String baseName) {
        return baseName + ".dat";
    }

    public static String getCoverPath(Context context, String code, boolean isHD) {
        return buildResourceDir(context, code, isHD) + "/cover.png";
    }

    private List<StickerItem> stickers;
    private List<StickerItem> frames;
    private List<String> stickerTypes;
    private List<String> frameTypes;

    public ResourcePaths(List<StickerItem> stickers, List<StickerItem> frames, List<String> stickerTypes, List<String> frameTypes) {
        this.stickers = stickers;
        this.frames = frames;
        this.stickerTypes = stickerTypes;
        this.frameTypes = frameTypes;
    }

    public List<StickerItem> getFrames() {
        return frames;
    }

    public List<String> getFrameTypes() {
        return frameTypes;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public List<String> getStickerTypes() {
        return stickerTypes;
    }

    /**
     * Root and config paths append a second stored value directly to the base path, with no
     * separator added here. These reads are not cached and run on every call.
     */
    public static String getRootPath(Context context) {
        return getBasePath(context) +
                SecureStore.getInstance().read(context, "0DpJCY83DsUJmUa2j/tS+xGgqKc9aHza0IOnw0Phmq4=");
    }

    public static String getConfigPath(Context context) {
        return getBasePath(context) +
                SecureStore.getInstance().read(context, "Cs9LWean84K85dLAfS/AWQ==");
    }

    public static String getFunnyDirectory(Context context, boolean isMeme, boolean isCover) {
        return getBasePath(context) + "/" +
                "resource" + "/" +
                "funny" + "/" +
                (isMeme ? "meme" : "troll") + "/" +
                (isCover ? "thumb" : "origin");
    }

    /**
     * Thumbnails are numbered from one, so id 0 maps to file 1. For example, code A with isHD
     * false and id 2 gives base/resource/s/A/thumb/3.jpg, and HD thumbnails end in .png.
     */
    public static String getThumbPath(Context context, String code, boolean isHD, int id) {
        return buildResourceDir(context, code, isHD) +
                "/" + "thumb" +
                "/" + (id + 1) +
                (isHD ? ".png" : ".jpg");
    }

    public static String getCodePath(Context context, String code) {
        return getBasePath(context) + "/libs/codef/" + code.replaceAll(" ", "%20") + ".io";
    }

}
