package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.text.DecorateData;

/**
 * A sticker's placement: its bitmap is drawn at (bitmapX, bitmapY) through the view matrix.
 */
public class StickerData extends DecorateData {
    private static final long serialVersionUID = 1L;

    public float bitmapX;
    public float bitmapY;
    public int resId;
    public String path;
    /**
     * Paint alpha, from 0 (invisible) to 255. New stickers start fully opaque.
     */
    public int alpha = 255;
}
