/*
 * Backs a RecyclerView list of FrameSource items: it loads each thumbnail with Picasso and paints
 * the selected row's background. The adapter is the click listener of every row it inflates.
 * onClick finds the row's position through the RecyclerView stored in onAttachedToRecyclerView and
 * passes it to handleItemClick. handleItemClick reports to a PatternSelectionListener and, when
 * selectOnClick is set, moves the highlight through setSelectedPosition. useItemCallback decides
 * whether the listener receives the whole item or only its position.
 */
package com.fennolor.art.studio.pattern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.FrameSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PatternAdapter extends PatternBaseAdapter<PatternAdapter.PatternViewHolder> implements View.OnClickListener{

    public ArrayList<FrameSource> items;
    /**
     * Row drawn with selectedColor. It starts at 0, so the first row is highlighted until
     * clearSelection sets -1, which matches no row.
     */
    int selectedPosition;
    int normalColor;
    int selectedColor;
    RecyclerView recyclerView;
    PatternSelectionListener listener;
    /**
     * True sends clicks to onItemSelected with the FrameSource and false sends them to
     * onPositionSelected; it also decides the thumbnail scale type in PatternViewHolder.
     */
    boolean useItemCallback = false;
    boolean selectOnClick = true;
    private Context context;

    private int layoutRes;
    public PatternAdapter(Context context, ArrayList<FrameSource> items, PatternSelectionListener listener,
                          int normalColor, int selectedColor, boolean useItemCallback, boolean selectOnClick, int layoutRes) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.useItemCallback = useItemCallback;
        this.selectOnClick = selectOnClick;
        this.context = context;
        this.layoutRes = layoutRes;
        AppUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 500);
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent leaves the layout root's layout_ attributes unapplied; the
        // class-level SuppressLint silences that lint warning.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, null);
        PatternViewHolder holder= new PatternViewHolder(v, useItemCallback);
        // One listener serves all rows, and the position is looked up at click time, so a recycled
        // view never carries a stale position.
        v.setOnClickListener(this);
        return holder;
    }
    public void setItems(ArrayList<FrameSource> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // The background is set on every bind because a recycled view still carries the colour of
        // the row it last showed.
        bindItem(holder, this.items.get(position), position);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(this.normalColor);
        }
    }
    public void bindItem(PatternViewHolder holder, FrameSource src, int position) {
        // Layouts without the title view show no titles; in layouts that have one, only packed
        // sources show their display name.
        if (holder.titleView != null) {
            if (src.isPacked()) {
                holder.titleView.setText(src.getDisplayName());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }
        // Asset sources load from a file on disk and are skipped when the file is missing, so the
        // view keeps whatever image it last held; other sources load the resource id.
        if (src.isAsset) {
            File file = new File(src.getFilePath());
            if (file.exists()) {
                RequestCreator requestCreator = Picasso.with(context)
                        .load(Uri.fromFile(file));
                // Height 0 keeps the aspect ratio at a width of 400 px, and onlyScaleDown leaves
                // images narrower than 400 px at their own size.
                requestCreator.resize(400, 0);
                requestCreator.onlyScaleDown();
                requestCreator.into(holder.imageView);
            }
        } else {
            RequestCreator requestCreator = Picasso.with(context)
                    .load(src.id);
            requestCreator.resize(400, 0);
            requestCreator.onlyScaleDown();
            requestCreator.into(holder.imageView);
        }
        if (position % 2 == 0) {
            holder.imageView.setBackgroundResource(R.color.place_holder_even);
        } else {
            holder.imageView.setBackgroundResource(R.color.place_holder_even);
        }
    }

    /**
     * The old row is notified before the field changes, so it rebinds with normalColor; the new
     * row then rebinds with selectedColor. Example: moving from 2 to 5 redraws only rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private TextView titleView;

        /**
         * Without item callbacks the icon is center-cropped; otherwise the layout's own scale type
         * is kept.
         */
        public PatternViewHolder(View itemView, boolean useItemCallback) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_view_collage_icon);
            titleView = itemView.findViewById(R.id.txt_item_pattern_title);
            if (!useItemCallback)
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Returns the first row whose getName equals key, or -1 for a null, empty or unmatched key.
     */
    public int indexOfKey(String key){
        if (key==null|| key.equals("")){
            return -1;
        }
        for(int i=0;i<items.size();i++){
            if (items.get(i).getName().equals(key)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Called by onClick and directly by PatternPanel to pick an item from code; the listener fires
     * before the highlight moves.
     */
    public void handleItemClick(int position) {
        if (useItemCallback) {
            listener.onItemSelected(items.get(position), position);
        } else {
            listener.onPositionSelected(position);
        }
        if (selectOnClick) {
            setSelectedPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // Depends on onAttachedToRecyclerView having stored recyclerView before any click arrives.
        // A row being removed or rebound has no position, and the tap is dropped.
        int position = recyclerView.getChildPosition(v);
        if (position != RecyclerView.NO_POSITION) {
            handleItemClick(position);
        }
    }

    /**
     * Only resets the field and sends no notification, so a row already drawn highlighted keeps
     * its colour until it is rebound.
     */
    @Override
    public void clearSelection() {
        selectedPosition = -1;
    }

    public interface PatternSelectionListener {
        void onPositionSelected(int position);
        void onItemSelected(FrameSource src, int position);
    }
}
