package com.fennolor.art.studio.sticker;

import android.content.Context;

import cas2.wild.animal.photo.editor.R;

/**
 * The sticker packs bundled with the app: row i of getStickerIds is the tab named by entry i of
 * getSources.
 */
public class BuiltInStickers {
    /**
     * One row per sticker tab, so the row count must equal the length of getSources.
     */
    private static final int[][] STICKER_IDS = {
            {R.drawable.ic_haha, R.drawable.ic_love, R.drawable.ic_loved, R.drawable.ic_not_funny,
                    R.drawable.ic_meme, R.drawable.ic_troll, R.drawable.ic_haha_total,
                    R.drawable.ic_avatar_user_2}
    };

    public static int[][] getStickerIds() {
        // Returns the shared array itself, so a caller that changes it changes every later result.
        return STICKER_IDS;
    }

    public static StickerSource[] getSources(Context context) {
        return new StickerSource[]{new StickerSource("Basic", false)};
    }
}
