/*
 * Shows one tab's stickers as a grid. Items come either from image files in a folder (the "path"
 * argument) or from resource ids ("sticker_list"). The binding and grid are built once and reused
 * if the view is created again. loadFolder and loadResources replace the item list, and
 * refreshAdapter must follow to show it. Item selections are reported to the host activity when it
 * implements EditorListener.
 */
package com.fennolor.art.studio.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.adapter.StickerFrameAdapter;
import com.fennolor.art.studio.binding.BaseLottieListBinding;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerPageFragment extends Fragment {
    private BaseLottieListBinding binding;
    private EditorListener listener;
    private StickerFrameAdapter itemAdapter;
    /**
     * The loaders replace this list with a new one, and the grid only receives the new list
     * through refreshAdapter.
     */
    private List<StickerItem> items;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity does not implement EditorListener, listener stays null and selectItem
        // reports nothing.
        try {
            listener = (EditorListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items are loaded only on the first call. Later calls return the existing view unchanged.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);
            items = new ArrayList<>();
            if (getArguments() != null) {
                getArguments().getInt("id", -1);
                String path = getArguments().getString("path", null);
                if (path != null && !path.equals("")) {
                    String title = getArguments().getString("title");
                    loadFolder(path, title);

                    // A color is applied only when it starts with "#", as in "#FF8800".
                    String previewColor = getPreviewColor(title);
                    if (previewColor != null && !previewColor.equals("") && previewColor.startsWith("#")) {
                        binding.getRoot().setBackgroundColor(Color.parseColor(previewColor));
                    }
                } else {
                    loadResources(getArguments().getIntArray("sticker_list"));
                    // A value of -1 means no background color was passed.
                    int bgColor = getArguments().getInt("bg_color", -1);
                    if (bgColor != -1) {
                        binding.getRoot().setBackgroundColor(bgColor);
                    }
                }
                // The preselected item is reported to the listener right away, before the grid
                // adapter exists.
                int clickedItem = getArguments().getInt("click_item", -1);
                selectItem(clickedItem);
            } else {
                // Without arguments the grid is empty.
                addResourceItems(new int[]{});
            }
            itemAdapter = new StickerFrameAdapter(items, getActivity());
            itemAdapter.setClickListener(listener);
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), computeSpanCount(getActivity())));
            binding.recyclerView.setAdapter(itemAdapter);
        }
        return binding.getRoot();
    }

    /**
     * Returns the color of the first configured item whose title equals folderName. It returns
     * null when there is no match or no list is configured.
     */
    public String getPreviewColor(String folderName) {
        // color of the matching first item of the resource paths
        // without resource paths there is no color
        ResourcePaths resourcePaths = AppState.resourcePaths;
        if (resourcePaths == null || resourcePaths.getStickers() == null) {
            return null;
        }

        for (StickerItem item : AppState.resourcePaths.getStickers()) {
            if (item.getTitle().equals(folderName)) {
                return item.getColor();
            }
        }

        return null;
    }

    /**
     * Returns null when that position currently has no bound view holder.
     */
    public View getItemView(int position) {
        View view = null;
        if (binding.recyclerView != null && binding.recyclerView.findViewHolderForAdapterPosition(position) != null) {
            view = binding.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        }
        return view;
    }

    /**
     * Files are sorted by path and only image files are kept, matching how StickerFrameFragment
     * counts the click item. A missing or empty folder leaves the list empty.
     */
    public void loadFolder(String path, String title) {
        items = new ArrayList<>();
        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                for (int i = 0; i < files.length; i++) {
                    if (AppUtils.isImageFile(files[i].getName())) {
                        items.add(new StickerItem(files[i].getAbsolutePath(), "", title, ""));
                    }
                }
            }
        }
    }

    public void loadResources(int[] resources) {
        items = new ArrayList<>();
        if (resources == null) {
            return;
        }
        for (int i = 0; i < resources.length; i++) {
            items.add(new StickerItem(resources[i]));
        }
    }

    private void addResourceItems(int[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            this.items.add(new StickerItem(items[i]));
        }
    }

    /**
     * Whole columns that fit the screen width, truncated. For example, 1080 px / 270 px gives 4.
     */
    private int computeSpanCount(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (width / getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size));
    }

    /**
     * Out-of-range positions, including -1, are ignored.
     */
    public void selectItem(int position) {
        if (items == null) {
            return;
        }
        if (position >= items.size() || position < 0) {
            return;
        }
        StickerItem clickItem = items.get(position);
        if (listener != null) {
            listener.onStickerSelected(clickItem, position);
        }
    }

    /**
     * Works only after onCreateView, which creates itemAdapter.
     */
    public void refreshAdapter() {
        itemAdapter.setStickers(items);
        itemAdapter.notifyDataSetChanged();
    }
}
