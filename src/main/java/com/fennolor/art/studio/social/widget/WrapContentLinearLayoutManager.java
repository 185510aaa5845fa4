package com.fennolor.art.studio.social.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for lists whose data changes while a layout pass runs (pages and ads
 * arriving): an inconsistent pass is dropped instead of crashing, and the next pass lays out the
 * new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught. The dropped pass leaves the old children in
        // place until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The adapter changed under the pass; the change's own notify lays out again.
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Without predictive animations, RecyclerView skips its pre-layout pass, which removes one
        // more pass that could see changing data.
        return false;
    }
}
