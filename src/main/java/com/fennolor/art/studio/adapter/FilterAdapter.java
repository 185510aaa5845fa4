/*
 * Shows a row of filter icons and keeps one selected position, which it marks by switching the
 * item background between two resources. Each item view sends its taps to the adapter's own
 * onClick. onClick clears the old highlight, stores the new position, and tells the selection
 * listener before the filter click listener. highlightItem does the same work when called from
 * code, but it does not call the filter click listener. The RecyclerView reference is only set in
 * onAttachedToRecyclerView, so clicks and highlightItem need the adapter to be attached first. A
 * selection listener must also be set before anything is selected.
 */
package com.fennolor.art.studio.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>
        implements View.OnClickListener {

    public int[] filterIcons;
    int normalBackground;
    int selectedBackground;
    /**
     * When locked is true, items at positions strictly greater than this value are bound as
     * locked. The constructor always overwrites this default of 1000.
     */
    public int unlockThreshold = 1000;
    boolean locked = false;
    OnFilterClickListener clickListener;
    RecyclerView recyclerView;
    /**
     * The item view that currently has the selected background, or null when no view has been
     * marked yet.
     */
    View selectedView;
    OnSelectionChangeListener selectionListener;

    /**
     * Defaults to 0, so the first item is drawn selected from its first bind, before any tap.
     */
    private int selectedPosition;

    public FilterAdapter(int[] icons, OnFilterClickListener clickListener,
                         int normalBackground, int selectedBackground, int unlockThreshold, boolean locked) {
        this.filterIcons = icons;
        this.clickListener = clickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.unlockThreshold = unlockThreshold;
        this.locked = locked;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the layout_* attributes of the item root. This is
        // the case that the InflateParams suppression covers.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_fragment,
                null);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        viewHolder.bindClickListener(clickListener);
        // Every item view reports to the same adapter-level listener, which finds the position
        // from the view.
        view.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * Stores the position and notifies selectionListener. It does not change any background. The
     * listener must be set, or this call throws.
     */
    public void select(int position) {
        selectedPosition = position;
        selectionListener.onSelectionChanged(position);
    }

    public void setSelectionListener(OnSelectionChangeListener l) {
        selectionListener = l;
    }

    /**
     * Moves the highlight from the last marked view to the view at the given position, then
     * records the selection through select. If that position is off screen, only the position is
     * stored, and onBindViewHolder draws the highlight when the item appears.
     */
    public void highlightItem(int position) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        // Looks up the view shown for the adapter position; there is none while that item is off
        // screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        selectedView = holder != null ? holder.itemView : null;
        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        select(position);
    }

    @Override
    public int getItemCount() {
        return filterIcons.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The adapter position of the tapped view inside the attached RecyclerView.
        final int newSelectedPosition = recyclerView.getChildPosition(v);
        // Clears the highlight through the holder of the previous position rather than
        // selectedView, because selectedView may have been recycled to show another item. If the
        // old item is off screen there is no holder, and its next bind draws the normal background
        // since selectedPosition changes below.
        final RecyclerView.ViewHolder vh =
                recyclerView.findViewHolderForPosition(selectedPosition);
        if (vh != null) {
            View oldView = vh.itemView;
            if (oldView != null) {
                oldView.setBackgroundResource(normalBackground);
            }
        }
        if (selectedView != null) {
            selectedPosition = newSelectedPosition;
            selectionListener.onSelectionChanged(newSelectedPosition);
            v.setBackgroundResource(selectedBackground);
            selectedView = v;
            clickListener.onFilterClick(newSelectedPosition);
        } else {
            selectedPosition = newSelectedPosition;
            selectionListener.onSelectionChanged(newSelectedPosition);
            v.setBackgroundResource(selectedBackground);
            selectedView = v;
            clickListener.onFilterClick(newSelectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder,
                     int position) {
        // For example, with locked true and a threshold of 5, position 6 is locked and position 5
        // is not.
        boolean shouldLockElement = locked && position > unlockThreshold;
        holder.setImage(filterIcons[position], shouldLockElement);

        // Setting the background on every bind stops a recycled view from keeping a highlight that
        // belonged to another position.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        } else {
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }

    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int position);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;


        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
        }

        public void setImage(int resId, boolean showLock) {
            imageView.setImageResource(resId);
        }

        public void bindClickListener(final OnFilterClickListener onFilterClickListener) {

        }
    }


}
