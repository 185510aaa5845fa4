package com.fennolor.art.studio.sticker;

/**
 * Names one built-in sticker tab and whether its page uses the dark background.
 */
public class StickerSource {
    /**
     * Shown as the tab title, paired by index with a row of built-in sticker ids.
     */
    public String name;
    private boolean darkTheme;

    public StickerSource(String name, boolean darkTheme) {
        this.name = name;
        this.darkTheme = darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }
}
