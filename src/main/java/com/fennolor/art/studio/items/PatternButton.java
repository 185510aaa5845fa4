package com.fennolor.art.studio.items;

import com.fennolor.art.studio.sticker.StickerSource;

/**
 * A sticker tab made from a pattern group.
 */
public class PatternButton extends StickerSource {

    public PatternButton(String name, boolean darkTheme) {
        super(name, darkTheme);
    }
}
