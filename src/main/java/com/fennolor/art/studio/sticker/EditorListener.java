package com.fennolor.art.studio.sticker;

/**
 * Host of the sticker and frame screens. Every method has a default body: a pick from any list
 * ends in onStickerAction, which adds the sticker in the editor, and download events end in
 * onProgress and onDownloadFinished, so a host overrides only what it handles.
 */
public interface EditorListener {

    default void addStickerView(StickerItem item, int position) {
    }

    default void onPatternChosen(String patternName) {
    }

    default void onPatternIndexChanged(int index) {
    }

    default void onProgress(int progress) {
    }

    default void onDownloadFinished(String name) {
    }

    /**
     * Click, selection and item selection all end here. Overriding this one method changes all
     * three unless they are overridden too.
     */
    default void onStickerAction(StickerItem item, int position) {
        addStickerView(item, position);
    }

    default void onStickerClick(StickerItem item, int position) {
        onStickerAction(item, position);
    }

    default void onStickerSelected(StickerItem item, int position) {
        onStickerAction(item, position);
    }

    default void onItemSelected(StickerItem item, int position) {
        onStickerAction(item, position);
    }

    default void onItemDownloaded(int progress) {
        // Download progress is reported through onProgress.
        onProgress(progress);
    }

    default void onStickerDeleted(String name) {
        // Deletions are also reported through onDownloadFinished, with the same name.
        onDownloadFinished(name);
    }
}
