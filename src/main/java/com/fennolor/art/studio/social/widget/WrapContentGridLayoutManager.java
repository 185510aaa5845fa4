package com.fennolor.art.studio.social.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid counterpart of WrapContentLinearLayoutManager: an inconsistent layout pass is dropped
 * instead of crashing.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is swallowed. Any other failure in the pass still
        // propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The adapter changed under the pass; the change's own notify lays out again.
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // This disables the predictive pre-layout pass, so each change is laid out in one pass
        // against the current adapter.
        return false;
    }
}
