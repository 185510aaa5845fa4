package com.fennolor.art.studio.sticker;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.text.DecorateView;

/**
 * Keeps one decoration selected at a time in the container.
 */
public class StickerManager {
    /**
     * Static, so it is shared by every manager. The last createSelectedListener call sets it, and
     * constructing a manager clears it.
     */
    private static ViewGroup container;

    /**
     * Each editor makes its own manager, so Back never acts on an earlier editor's stickers.
     */
    public StickerManager() {
        // A manager made after createSelectedListener leaves Back with no container until the next
        // createSelectedListener call.
        container = null;
    }

    /**
     * The returned listener deselects the container's other decorations and brings the selected
     * one to the front.
     */
    public static DecorateView.OnSelectedListener createSelectedListener(final ViewGroup viewGroup) {
        container = viewGroup;
        return new DecorateView.OnSelectedListener() {
            @Override
            public void onSelected(DecorateView selected) {
                // Only other selected decorations are touched; other children and unselected
                // decorations are left as they are.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != selected && child instanceof DecorateView
                            && ((DecorateView) child).isViewSelected()) {
                        ((DecorateView) child).setViewSelected(false);
                    }
                }
                // Reordering makes the selected view draw on top, and it changes the container's
                // child indices.
                selected.bringToFront();
            }
        };
    }

    /**
     * Deselects a selected sticker; true when one was deselected.
     */
    public boolean handleBackPressed() {
        // False when no container has been recorded.
        return container != null && DecorateView.deselectFirst(container, StickerView.class);
    }

    /**
     * Sticker placements are not saved with the instance state, so there is nothing to restore.
     */
    public void restoreStickers(FragmentActivity activity, ViewGroup viewGroup) {
    }
}
