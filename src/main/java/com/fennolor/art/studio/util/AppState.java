package com.fennolor.art.studio.util;

import com.fennolor.art.studio.n.ResourcePaths;

/**
 * Process-wide state shared by the home screen, the shop and the editor.
 */
public class AppState {

    /**
     * The remote sticker and frame packs; null until RemoteConfigLoader has processed the config.
     */
    public static ResourcePaths resourcePaths;

    /**
     * The width of a pack preview cell, measured once by ThumbPreviewAdapter.
     */
    public static int previewWidth;
}
