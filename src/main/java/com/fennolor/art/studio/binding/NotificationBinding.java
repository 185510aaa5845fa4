/*
 * Concrete data binding for a notification list screen. The constructor maps the layout into a
 * nine-slot array, casts eight of those views into the BaseNotificationBinding constructor and
 * keeps the root RelativeLayout from slot 0 in a private field. With no bound variables, the
 * binding cycle is only a dirty flag: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reports it.
 */
package com.fennolor.art.studio.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class NotificationBinding extends BaseNotificationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots 2 to 8 to view ids; slots 0 and 1 have no entry here, yet the private
     * constructor reads both.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.menu_back, 3);
        sViewsWithIds.put(R.id.textView_header, 4);
        sViewsWithIds.put(R.id.rcv_social_list_notification, 5);
        sViewsWithIds.put(R.id.rlt_social_list_user_no_data, 6);
        sViewsWithIds.put(R.id.lav_social_list_user_no_data, 7);
        sViewsWithIds.put(R.id.pgb_notification, 8);
    }

    private final RelativeLayout rootLayout;
    /**
     * -1 sets every bit, so the binding counts as having pending work from construction until the
     * first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public NotificationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private NotificationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the slot order: slot 7 comes first
        // and slot 2 last.
        super(bindingComponent, root, 0, (LottieAnimationView) bindings[7], (ImageButton) bindings[3], (ProgressBar) bindings[8], (RecyclerView) bindings[5], (RelativeLayout) bindings[1], (RelativeLayout) bindings[6], (TextView) bindings[4], (FrameLayout) bindings[2]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // contentLayout is an inherited field filled by the super call above, so its tag can only
        // be cleared after that call.
        this.contentLayout.setTag(null);
        this.setRootTag(root);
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
     * Sets the dirty flag to 1 so hasPendingBindings() reports pending work until executeBindings() clears it again.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

}
