/*
 * Binds StickerItem lists to configurable item layouts, with Picasso-loaded thumbnails and
 * optional title, download, delete, overlay and selection-mark views. Each view is looked up by id
 * in the holder and may be absent from a given layout, so binding touches each one only when
 * present. The thumbnail source follows the item's source type: 1 loads a URL, 0 a drawable
 * resource and 2 a local file, falling back to the URL when the file is missing. Display switches
 * are plain fields set before binding, and the selection is a single position kept in
 * selectedPosition and repainted through notifyItemChanged.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.widget.LetterSpacingTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private OnStickerClickListener stickerClickListener;
    private OnStickerDeleteListener stickerDeleteListener;
    private OnStickerMoreListener stickerMoreListener;
    private OnStickerBindListener stickerBindListener;
    private List<StickerItem> stickers;
    private Context context;
    /**
     * Inflated for every item, so different lists reuse this adapter with their own item layouts.
     */
    private int itemLayoutId;
    /**
     * A dimension resource in pixels, truncated to int for the rounded-corner transformation.
     */
    private int cornerRadius;
    private boolean roundCorners = true;
    private boolean showSelectionFrame = true;
    private boolean showMore = true;
    /**
     * Applied in onCreateViewHolder only, so changing them later affects only holders created
     * afterwards.
     */
    private float itemWidth;
    private float itemHeight;
    private boolean showDelete;
    private boolean colorPlaceholders;
    private boolean showOverlay = false;
    /**
     * -1 means no row is selected and no selection mark is shown.
     */
    private int selectedPosition = -1;

    public StickerAdapter(List<StickerItem> stickers, Context context, int layoutId) {
        this.stickers = stickers;
        this.context = context;
        itemLayoutId = layoutId;
        cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    public int getSelectedPosition(){
        return  selectedPosition;
    }
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(itemView);
        // Item sizes of 0 or less leave the layout size.
        viewHolder.setThumbnailSize((int) itemWidth, (int) itemHeight);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerItem item = stickers.get(position);
        // Stays null for any other source type; then no image request is made and the view keeps
        // whatever it showed before.
        RequestCreator requestCreator = null;
        if (item.getSourceType() == 1) {
            requestCreator = Picasso.with(context).load(item.getThumbnailUrl());
        } else if (item.getSourceType() == 0) {
            requestCreator = Picasso.with(context).load(item.thumbnailResId);
        } else if (item.getSourceType() == 2) {
            // For source type 2, a thumbnail file that does not exist on disk falls back to
            // loading getThumbnailUrl, as type 1 would.
            File thumbnail = new File(item.getThumbnailPath());
            if (thumbnail.exists()) {
                requestCreator = Picasso.with(context).load(Uri.fromFile(thumbnail));
            } else {
                requestCreator = Picasso.with(context).load(item.getThumbnailUrl());
            }
        }

        if (requestCreator != null) {

            int placeHolderEven;
            int placeHolderOdd;

            // Color placeholders instead of drawable ones, for even and odd rows alike.
            if (colorPlaceholders) {
                placeHolderEven = R.color.place_holder_even;
                placeHolderOdd = R.color.place_holder_odd;
            } else {
                placeHolderEven = R.drawable.place_holder_item_even;
                placeHolderOdd = R.drawable.place_holder_item_odd;
            }

            // Rows alternate placeholders: positions 0, 2, 4 use the even resource and 1, 3, 5 the
            // odd one. The same resource serves as placeholder, error image and, when showMore is
            // set, the view background.
            if (position % 2 == 0) {
                requestCreator.placeholder(placeHolderEven);
                // Tagging each request with the context lets Picasso pause or cancel this
                // adapter's loads together by that tag.
                requestCreator.tag(context);
                requestCreator.error(placeHolderEven);
                if (showMore)
                    holder.thumbnailView.setBackgroundResource(placeHolderEven);
            }
            else
            {
                requestCreator.placeholder(placeHolderOdd);
                requestCreator.tag(context);
                requestCreator.error(placeHolderOdd);
                if(showMore)
                    holder.thumbnailView.setBackgroundResource(placeHolderOdd);
            }

            if (roundCorners) {
                // Uses cornerRadius with a margin of 0.
                requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }

            if (showSelectionFrame) {
                // fit waits for the view's measured size and centerCrop fills it, cropping what
                // overflows; Picasso needs fit or a resize before centerCrop.
                requestCreator.fit();
                requestCreator.centerCrop();
            }

            requestCreator.into(holder.thumbnailView);
        }

        if (holder.titleView != null) {
            // this makes space between letters
            holder.titleView.setLetterSpacing(10);
            holder.titleView.setText(item.getName());
        }

        // The bind listener runs only for layouts that have a download button, and before the
        // click handler is set, letting the caller adjust the holder for this item.
        if (holder.downloadButton != null) {
            if (stickerBindListener != null) {
                stickerBindListener.onBind(item, holder);
            }

            if (stickerClickListener != null) {
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download button and the thumbnail report the same click with the
                        // same item and bound position.
                        stickerClickListener.onStickerClick(item, position);
                    }
                });
            }
        }

        // Delete clicks are reported to the more listener, not the delete listener, with the item
        // and its bound position.
        if (holder.deleteButton != null && showDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stickerMoreListener != null) {
                        stickerMoreListener.onMoreClick(item, position);
                    }
                }
            });
        }

        if (stickerClickListener != null) {
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerClickListener.onStickerClick(item, position);
                }
            });
        }

        if (holder.moreLayout != null && showOverlay) {
            // Only the last row shows the overlay; for 5 items that is position 4, and every other
            // row hides it.
            if (position == getItemCount() - 1)
                holder.moreLayout.setVisibility(View.VISIBLE);
            else
                holder.moreLayout.setVisibility(View.GONE);
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overlay clicks go to the delete listener with the item alone.
                    if (stickerDeleteListener != null)
                        stickerDeleteListener.onStickerDelete(item);
                }
            });
        }

        if(holder.selectedMark != null){
            if(position == selectedPosition){
                holder.selectedMark.setVisibility(View.VISIBLE);
            }else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinding the range after the removal refreshes the positions captured by the click
     * listeners of later rows. The selection follows its item, or is cleared when that item goes.
     */
    public void removeItem(int position) {
        // Example: with selection 3, removing 1 makes it 2, removing 3 clears it to -1, and
        // removing 5 leaves it at 3.
        stickers.remove(position);
        if (position < selectedPosition) {
            selectedPosition--;
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
        notifyItemRemoved(position);
        // The count passed is the whole new size, which covers every row from position to the end.
        notifyItemRangeChanged(position, stickers.size());
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setStickerClickListener(OnStickerClickListener stickerClickListener) {
        this.stickerClickListener = stickerClickListener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowSelectionFrame(boolean showSelectionFrame) {
        this.showSelectionFrame = showSelectionFrame;
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setStickerBindListener(OnStickerBindListener stickerBindListener) {
        this.stickerBindListener = stickerBindListener;
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setEnabled(boolean enable) {
    }

    public void setDeleteListener(OnStickerDeleteListener stickerDeleteListener) {
        this.stickerDeleteListener = stickerDeleteListener;
    }

    public void setColorPlaceholders(boolean colorPlaceholders) {
        this.colorPlaceholders = colorPlaceholders;
    }

    public void setMoreListener(OnStickerMoreListener stickerMoreListener) {
        this.stickerMoreListener = stickerMoreListener;
    }

    /**
     * The old row is refreshed first so its mark can clear. With selection 2, passing 5 refreshes
     * rows 2 and 5 and stores 5; a negative position refreshes only row 2 and leaves
     * selectedPosition unchanged.
     */
    public void setSelectedPosition (int position){
        if(selectedPosition >= 0){
            notifyItemChanged(selectedPosition);
        }
        if(position >= 0){
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    /**
     * Each field is null when the inflated layout lacks its id, which is why binding checks them.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private LetterSpacingTextView titleView;
        private Button downloadButton;
        private Button deleteButton;
        private RelativeLayout moreLayout;
        private ImageView selectedMark;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.imv_item_sticker_frame);
            titleView = (LetterSpacingTextView) itemView.findViewById(R.id.txt_item_shop_title);
            downloadButton = (Button) itemView.findViewById(R.id.btn_item_shop_download);
            deleteButton = (Button) itemView.findViewById(R.id.btn_item_shop_delete);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item_sticker_more);
            selectedMark = (ImageView)itemView.findViewById(R.id.imv_item_selected);
        }

        public Button getDownloadButton() {
            return downloadButton;
        }

        /**
         * Only positive sizes override the layout params; 0 or less keeps the size from the
         * layout.
         */
        public void setThumbnailSize(int W, int H) {
            if (W > 0)
                thumbnailView.getLayoutParams().width = W;
            if (H > 0)
                thumbnailView.getLayoutParams().height = H;
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(StickerItem item, int position);
    }

    public interface OnStickerDeleteListener {
        void onStickerDelete(StickerItem item);
    }

    public interface OnStickerMoreListener {
        void onMoreClick(StickerItem item, int position);
    }

    public interface OnStickerBindListener {
        void onBind(StickerItem item, StickerViewHolder holder);
    }
}
