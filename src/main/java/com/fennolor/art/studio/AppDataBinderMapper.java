/*
 * Turns a layout resource id into a binding object for the four layouts listed in
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder first maps the resource id to a small local constant.
 * It then checks that the root view's tag matches the expected layout tag before building the
 * matching binding. Any layout not in the table yields null, so the base adapters mapper from
 * collectDependencies() can be tried instead. The static block fills the table during class
 * initialization, before any lookup can run.
 */
package com.fennolor.art.studio;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.binding.LeaderBoardBinding;
import com.fennolor.art.studio.binding.NotificationBinding;
import com.fennolor.art.studio.binding.SocialItemBinding;
import com.fennolor.art.studio.binding.StickerFrameBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the app's layout ids to their generated data binding classes.
 */
public class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
     * only mean the layout is not handled here.
     */
    private static final int LAYOUT_FRAGMENTLEADERBOARDTYPE = 1;

    private static final int LAYOUT_FRAGMENTSOCIALNOTIFICATION = 2;

    private static final int LAYOUT_FRAGMENTSTICKERFRAMEPAGER = 3;

    private static final int LAYOUT_ITEMSOCIAL = 4;

    /**
     * The initial capacity of 4 matches the four entries put below; the array grows if more are
     * added.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_leader_board_type, LAYOUT_FRAGMENTLEADERBOARDTYPE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_social_notification, LAYOUT_FRAGMENTSOCIALNOTIFICATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker_frame_pager, LAYOUT_FRAGMENTSTICKERFRAMEPAGER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_social, LAYOUT_ITEMSOCIAL);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // This is the only dependency mapper, which is why the list is sized for one entry.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.item_social maps to 4 and reaches the LAYOUT_ITEMSOCIAL case. An
        // unknown id maps to 0 and skips straight to the final return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // A handled layout must have a tagged root. A missing tag throws instead of returning
            // null, so the dependency mapper is never consulted for these layouts.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_FRAGMENTLEADERBOARDTYPE: {
                    // The tag must equal "layout/<name>_0" exactly. Any other tag for this layout
                    // throws IllegalArgumentException with the received value, rather than falling
                    // through to null.
                    if ("layout/fragment_leader_board_type_0".equals(tag)) {
                        return new LeaderBoardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_leader_board_type is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTSOCIALNOTIFICATION: {
                    if ("layout/fragment_social_notification_0".equals(tag)) {
                        return new NotificationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_social_notification is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTSTICKERFRAMEPAGER: {
                    if ("layout/fragment_sticker_frame_pager_0".equals(tag)) {
                        return new StickerFrameBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_sticker_frame_pager is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMSOCIAL: {
                    if ("layout/item_social_0".equals(tag)) {
                        return new SocialItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_social is invalid. Received: " + tag);
                }
            }
        }
        // Null tells the caller this mapper does not own the layout, so it can ask the mappers
        // listed by collectDependencies().
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below is always
        // present.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked. When the tag is present, control reaches the
            // final return and the result is null.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
