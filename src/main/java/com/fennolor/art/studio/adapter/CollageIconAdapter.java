/*
 * Shows icons from drawable resource ids and reports clicks, keeping one highlighted selection.
 * Every item view shares the adapter as its click listener; onClick finds the clicked position
 * through the RecyclerView stored in onAttachedToRecyclerView, so the adapter must be attached
 * before clicks arrive. Binding paints the item at selectedPosition with selectedColor and every
 * other item with normalColor.
 */
package com.fennolor.art.studio.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.pattern.PatternBaseAdapter;

@SuppressLint("InflateParams")
public class CollageIconAdapter extends PatternBaseAdapter<CollageIconAdapter.CollageIconHolder> implements View.OnClickListener {
    public int[] iconIds;
    OnIconClickListener listener;
    int normalColor;
    int selectedColor;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * When true, clicks report the icon resource id instead of the position, and holders
     * center-crop their icons.
     */
    boolean showFrame = false;
    /**
     * When false, clicks are still reported but no selection is stored or painted.
     */
    boolean highlightSelection = true;
    /**
     * Starts at 0, so the first item is highlighted before any click; -1 from clearSelection
     * matches no position.
     */
    public int selectedPosition;

    public CollageIconAdapter(
            int[] icons,
            OnIconClickListener listener,
            int normalColor,
            int selectedColor,
            boolean showFrame,
            boolean highlightSelection) {
        this.iconIds = icons;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.showFrame = showFrame;
        this.highlightSelection = highlightSelection;
    }

    @Override
    public CollageIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root size attributes are not applied by this
        // inflate call.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null);
        CollageIconHolder viewHolder = new CollageIconHolder(itemView, showFrame);
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    public void setIcons(int[] iconIds) {
        this.iconIds = iconIds;
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Get item position
        int itemPosition = recyclerView.getChildPosition(v);

        // Get the previously selected view
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(selectedPosition);
        if (holder != null) {
            View view = holder.itemView;
            if (view != null) {
                view.setBackgroundColor(normalColor);
            }
        }

        if (showFrame) {
            // For icons {a, b, c}, clicking index 1 reports b with showFrame and 1 without.
            listener.onIconClick(iconIds[itemPosition]);
        } else {
            listener.onIconClick(itemPosition);
        }

        if (highlightSelection) {
            // Keep track of the selected position and change background
            selectedPosition = itemPosition;
            v.setBackgroundColor(selectedColor);
            selectedView = v;
        }
    }

    @Override
    public void clearSelection() {
        // Only the stored state is cleared; views already painted keep their color until rebound.
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(CollageIconHolder holder, int position) {
        holder.setIconResource(iconIds[position]);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }

    public interface OnIconClickListener {
        void onIconClick(int position);
    }

    public static class CollageIconHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        private int iconResource;

        public CollageIconHolder(View v, boolean showFrame) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.image_view_collage_icon);
            if (showFrame) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void setIconResource(int resourceId) {
            iconResource = resourceId;
            iconView.setImageResource(resourceId);
        }
    }
}
