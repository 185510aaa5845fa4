/*
 * Concrete data binding for a leaderboard layout. It maps the layout's views into a two-slot
 * array, hands the RecyclerView in slot 1 to RecyclerViewBinding and keeps the root LinearLayout
 * from slot 0. It has no bound variables, so executeBindings only clears the dirty flag that the
 * constructor and invalidateAll set.
 */
package com.fennolor.art.studio.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

public class LeaderBoardBinding extends RecyclerViewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the list's view id to array slot 1; slot 0 is read as the root layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rcv_leader_board_list, 1);
    }

    private final LinearLayout rootLayout;
    /**
     * Starts at -1 so every bit counts as dirty until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    public LeaderBoardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private LeaderBoardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Marks the new binding dirty and requests its first rebind once both fields are set.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, clearing the flag is the whole pass; hasPendingBindings then
            // returns false until invalidateAll is called again.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the binding dirty and requests a rebind through requestRebind().
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

}
