/*
 * Concrete data binding for a sticker frame list. The layout is mapped into a four-slot array; the
 * RecyclerView, no-data layout and Lottie view go to BaseLottieListBinding, and the root
 * RelativeLayout in slot 0 stays in a private field. A dirty flag tracks pending work:
 * invalidateAll sets it and executeBindings clears it.
 */
package com.fennolor.art.studio.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class StickerFrameBinding extends BaseLottieListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 3 are keyed by view id; slot 0 is read as the root layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        sViewsWithIds.put(R.id.rlt_fragment_sticker_no_data, 2);
        sViewsWithIds.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public StickerFrameBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private StickerFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the superclass order lottieView, recyclerView, noDataLayout, which takes slots
        // 3, 1 and 2.
        super(bindingComponent, root, 0, (LottieAnimationView) bindings[3], (RecyclerView) bindings[1], (RelativeLayout) bindings[2]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Runs last so that the first rebind is requested only after every field is set.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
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
     * Sets the dirty flag to 1 and requests a rebind; hasPendingBindings() returns true until executeBindings() resets the flag.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

}
