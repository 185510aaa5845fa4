package com.fennolor.art.studio.navigation;

import android.app.Activity;
import android.content.Context;

import cas2.wild.animal.photo.editor.R;

/**
 * Tables of the filter screen. textureIcons, overlayImages and blendModes are indexed by the
 * texture index; overlayIcons and presetImages by the overlay (light) index. Index 0 is "none".
 */
public class EffectHelper {
    /**
     * These are the values held in blendModes; a texture blends with blendModes[textureIndex].
     */
    public static final int MODE_SCREEN = 0;
    public static final int MODE_MULTIPLY = 1;
    public static final int MODE_OVERLAY = 2;

    public static final int[] textureIcons = {R.drawable.no_pattern, R.drawable.pattern_g1_01,
            R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
            R.drawable.pattern_g1_05, R.drawable.pattern_g1_06};
    public static final int[] overlayImages = {R.drawable.no_pattern, R.drawable.pattern_g1_01,
            R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
            R.drawable.pattern_g1_05, R.drawable.pattern_g1_06};
    /**
     * One entry per texture index, so this table must keep the length of textureIcons and
     * overlayImages, with entry 0 for none. For example, texture 3 blends with MODE_OVERLAY.
     */
    public static final int[] blendModes = {MODE_SCREEN, MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY,
            MODE_SCREEN, MODE_MULTIPLY, MODE_OVERLAY};

    public static final int[] overlayIcons = {R.drawable.no_pattern, R.drawable.pattern_g2_01,
            R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
            R.drawable.pattern_g2_05, R.drawable.pattern_g2_06};
    public static final int[] presetImages = {R.drawable.no_pattern, R.drawable.pattern_g2_01,
            R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
            R.drawable.pattern_g2_05, R.drawable.pattern_g2_06};

    /**
     * When true, items past an adapter's unlock threshold can be picked.
     */
    public static boolean skipLimit;

    /**
     * The heap ceiling in bytes this process may grow to, not the memory free at the moment.
     */
    public static long memoryBudget() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Whether the filter lists start locked; no item is locked.
     */
    public static boolean computeThumbSize(Activity activity) {
        return false;
    }

    /**
     * The tables hold resource ids only, so nothing is cached to release.
     */
    public static void releaseResources(Context context) {
    }

    public interface PresetCallback {
        void onPresetReady();
    }

    public interface RenderCallback {
        void onRenderReady();
    }

    public interface LimitCallback {
        void onLimitReached();
    }
}
