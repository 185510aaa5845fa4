/*
 * Builds one preview page per sticker pack. Each page shows the pack's thumbnails in a
 * three-column grid, the pack name, and a label that reads download or use. Its close button and
 * action bar report to an OnPreviewActionListener. The constructor computes the cell size once,
 * using AppState.previewWidth or, when that is still 0, an estimate from the display width and
 * dimens. The first page laid out while the width is 0 stores the grid's measured width in
 * AppState.previewWidth, so adapters created later use the real width. POSITION_NONE makes
 * notifyDataSetChanged rebuild every page.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdConfig;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class ThumbPreviewAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private List<StickerItem> items;
    private OnPreviewActionListener listener;
    /**
     * When true, cells are four thirds as tall as they are wide, and the 4:3 variant of each
     * thumbnail path is requested.
     */
    private boolean fourByThree;
    private float itemWidth;
    private float itemHeight;

    public ThumbPreviewAdapter(Context context, List<StickerItem> items, boolean fourByThree) {
        this.context = context;
        this.items = items;
        this.fourByThree = fourByThree;
        int screenWidth = AppState.previewWidth;
        float availableWidth;

        // A stored width of 0 means the preview has not been laid out yet
        if (screenWidth == 0) {
            // The estimate is the smaller of two values: the screen width minus four paddings, and
            // the thumbnail width dimen minus two paddings.
            availableWidth =
                    Math.min(context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4,
                            context.getResources()
                                    .getDimension(R.dimen.preview_thumbnail_width)
                                    - context.getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);

        } else {
            availableWidth = screenWidth - context.getResources()
                    .getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
        }
        // Three columns leave four gaps, two at the outer edges and two between columns. For
        // example, an available width of 330 px with 10 px dividers leaves 290, which gives cells
        // 96.7 px wide, or 128.9 px tall in 4:3.
        availableWidth = availableWidth - context.getResources()
                .getDimension(R.dimen.preview_thumbnail_divider_item) * 4;
        itemWidth = availableWidth / 3f;
        if (fourByThree) {
            itemHeight = itemWidth * 4 / 3;
        } else {
            itemHeight = itemWidth;
        }
    }

    /**
     * Creates one StickerItem per thumbnail index, from 0 to count minus 1, each pointing at the
     * path that ResourcePaths gives for that pack and ratio. A count of 0 gives an empty list.
     */
    private List<StickerItem> buildPlaceholders(int count, String id, boolean fourByThree) {
        List<StickerItem> placeholders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String placeholderImage = ResourcePaths.getThumbPath(context, id, fourByThree, i);
            StickerItem item = new StickerItem(placeholderImage, "", id, "", 0);
            placeholders.add(item);
        }
        return placeholders;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.layout_thumb_preview, container, false);
        itemView.setTag("preview" + position);

        // Only valid positions are filled in and added to the container. Other positions return a
        // bare view as their key.
        if (items != null && position < items.size()) {
            final StickerItem item = items.get(position);

            final StickerAdapter adapter = new StickerAdapter(buildPlaceholders(item.getThumbCount(), item.getName(), fourByThree),
                    context,
                    R.layout.item_thumb_preview);
            // Sets up the StickerAdapter for this static grid and gives it the cell size that the
            // constructor computed.
            adapter.setShowMore(false);
            adapter.setEnabled(false);
            adapter.setRoundCorners(false);
            adapter.setItemWidth(itemWidth);
            adapter.setItemHeight(itemHeight);

            final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id
                    .rcv_preview_sticker_thumb);
            recyclerView.setHasFixedSize(true);
            // 10 dp spacing for a span count of 3, matching the GridLayoutManager below.
            recyclerView.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(context, 10), true));
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);
            if (item.getBackgroundColor() != null && !item.getBackgroundColor().equals("") &&
                    !item.getBackgroundColor().equals("0")) {
                if (item.getBackgroundColor() != null && !item.getBackgroundColor().equals("") &&
                        !item.getBackgroundColor().equals("0")) {
                    // The colour is applied only when the value is not empty, is not "0", and
                    // starts with "#". Color.parseColor still throws IllegalArgumentException for
                    // malformed hex after the "#".
                    if (item.getBackgroundColor().startsWith("#")) {
                        recyclerView.setBackgroundColor(
                                Color.parseColor(item.getBackgroundColor()));
                    }
                }
            }

            // The listener removes itself on its first layout, so it stores the width once. Cells
            // in this adapter keep the estimated size, because the constructor already used it.
            if (AppState.previewWidth == 0) {
                ViewTreeObserver vto = recyclerView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 onward. Older versions
                        // need the removeGlobalOnLayoutListener name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            recyclerView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        AppState.previewWidth = recyclerView.getWidth();
                    }

                });
            }

            final TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_preview_sticker_title);
            txtTitle.setText(item.getName());

            TextView txtDownload = (TextView) itemView.findViewById(R.id.txt_preview_download);
            // Type 1 packs show the download label. If the pack requires an ad, an ad load starts
            // when none is loaded yet. All other types show the use label.
            if (item.getType() == 1) {
                if (item.requiresAd()) {
                    if (!AdConfig.getInstance().isAdLoaded()) {
                        AdConfig.getInstance().loadAd();
                    }
                    txtDownload.setText(context.getString(R.string.download));
                } else {
                    txtDownload.setText(context.getString(R.string.download));
                }
            } else {
                txtDownload.setText(context.getString(R.string.use));
            }


            View acClose = itemView.findViewById(R.id.rtl_preview_sticker_close);
            acClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick(v);
                    }
                }
            });

            View lnlContainer = itemView.findViewById(R.id.ll_full_screen_navigation_bar);
            lnlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the pack and its page position. Both are captured when the page
                        // is built, which matches the data because pages are rebuilt on each
                        // change.
                        listener.onItemClick(v, item, position);
                    }
                }
            });

            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    public void setListener(OnPreviewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as gone after notifyDataSetChanged, so the pager destroys each page
        // and calls instantiateItem again.
        return POSITION_NONE;
    }


    public interface OnPreviewActionListener {
        void onItemClick(View view, StickerItem item, int position);

        void onCloseClick(View view);
    }
}
