/*
 * Concrete data binding for one social feed item layout. The public constructor has
 * ViewDataBinding.mapBindings fill a 28-slot views array. The private constructor casts each slot
 * and passes it in BaseSocialItemBinding's parameter order, so the root and content layouts end up
 * in inherited fields. No variables are bound: invalidateAll sets a dirty flag and requests a
 * rebind, executeBindings clears the flag, and hasPendingBindings reports whether it is set.
 */
package com.fennolor.art.studio.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SocialItemBinding extends BaseSocialItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids take slots 2 to 27; slots 0 and 1 have no entry here and are read as the root
     * LinearLayout and the content RelativeLayout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imv_social_avatar, 2);
        sViewsWithIds.put(R.id.txt_item_social_title, 3);
        sViewsWithIds.put(R.id.txt_social_date_time, 4);
        sViewsWithIds.put(R.id.btn_item_social_follow, 5);
        sViewsWithIds.put(R.id.imv_item_social_edit_post, 6);
        sViewsWithIds.put(R.id.txt_item_social_caption, 7);
        sViewsWithIds.put(R.id.imv_item_social_preview, 8);
        sViewsWithIds.put(R.id.imv_item_social_gif_loading, 9);
        sViewsWithIds.put(R.id.lav_item_social_loading, 10);
        sViewsWithIds.put(R.id.imv_item_social_like_total, 11);
        sViewsWithIds.put(R.id.txt_item_social_like_total, 12);
        sViewsWithIds.put(R.id.ll_item_social_not_funny_total, 13);
        sViewsWithIds.put(R.id.txt_item_social_not_funny_total, 14);
        sViewsWithIds.put(R.id.txt_item_social_dot, 15);
        sViewsWithIds.put(R.id.txt_item_social_comment, 16);
        sViewsWithIds.put(R.id.ll_item_social_ad, 17);
        sViewsWithIds.put(R.id.btn_item_social_add_more_like, 18);
        sViewsWithIds.put(R.id.swc_item_social_hide, 19);
        sViewsWithIds.put(R.id.ll_item_social_hide_category, 20);
        sViewsWithIds.put(R.id.swc_item_social_hide_category, 21);
        sViewsWithIds.put(R.id.btn_item_social_like, 22);
        sViewsWithIds.put(R.id.imv_item_social_like_btn, 23);
        sViewsWithIds.put(R.id.txt_item_social_like_btn, 24);
        sViewsWithIds.put(R.id.btn_item_social_comment, 25);
        sViewsWithIds.put(R.id.btn_item_social_not_funny, 26);
        sViewsWithIds.put(R.id.imv_item_social_not_funny, 27);
    }

    private long mDirtyFlags = -1L;

    public SocialItemBinding(DataBindingComponent bindingComponent, View root) {
        // 28 is the array size, one slot for each index from 0 to 27.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    private SocialItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameters, not the slot numbers: slot 18 (the
        // add-more-like button) comes first and slot 4 (the date-time text) last. A cast that does
        // not match a view's real class throws ClassCastException here.
        super(bindingComponent, root, 0, (Button) bindings[18], (RelativeLayout) bindings[25], (Button) bindings[5], (RelativeLayout) bindings[22], (RelativeLayout) bindings[26], (ImageButton) bindings[6], (ImageView) bindings[9], (ImageView) bindings[23], (ImageView) bindings[11], (ImageView) bindings[27], (ImageView) bindings[8], (CircleImageView) bindings[2], (LottieAnimationView) bindings[10], (LinearLayout) bindings[17], (LinearLayout) bindings[20], (LinearLayout) bindings[13], (LinearLayout) bindings[0], (RelativeLayout) bindings[1], (Switch) bindings[19], (Switch) bindings[21], (TextView) bindings[7], (TextView) bindings[16], (TextView) bindings[15], (TextView) bindings[24], (TextView) bindings[12], (TextView) bindings[14], (TextView) bindings[3], (TextView) bindings[4]
        );
        // This binding keeps no private root field and instead clears the tag on the inherited
        // rootLayout, which holds slot 0.
        this.rootLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.setRootTag(root);
        // Sets the dirty flag and requests the first rebind only after every field is assigned.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The pass only resets the flag, since this binding declares no variables or
            // expressions to evaluate.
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
     * Marks the binding dirty and calls requestRebind() to request a rebind; executeBindings() clears the flag again.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

}
