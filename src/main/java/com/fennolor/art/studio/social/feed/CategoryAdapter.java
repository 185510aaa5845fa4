/*
 * Shows hash-tag categories as image-and-name cells and turns taps into listener calls carrying
 * the tapped category and its current position. Selection lives in each category's own selected
 * flag. Binding copies that flag onto the cell. The adapter changes the flags only when the owner
 * calls setSelectedPosition, so a tap by itself highlights nothing.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of hash-tag categories. A tap is reported to the listener; the owner
 * decides which category becomes selected.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface CategoryListener {
        void onCategorySelected(HashTagCategory category, int position);
    }

    private final Context context;
    private List<HashTagCategory> categories = new ArrayList<>();
    private CategoryListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<HashTagCategory> categories) {
        // The caller's list is kept as is, not copied. Null becomes an empty list so that
        // getItemCount and binding never see null.
        this.categories = categories != null ? categories : new ArrayList<HashTagCategory>();
        notifyDataSetChanged();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Sets one flag and clears the rest. With three categories and position 1, the flags become
     * false, true, false. A position outside the list, such as -1, clears every flag. A full
     * refresh follows because any row may have changed.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_hash_tag_category, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final HashTagCategory category = categories.get(position);
        holder.nameText.setText(category.name);
        // Both the row and its label get the selected state so their backgrounds and text styles
        // can both react.
        holder.itemView.setSelected(category.isItemSelected());
        holder.nameText.setSelected(category.isItemSelected());
        // With no image URL the placeholder is set directly. Setting it on every bind also stops a
        // recycled cell from keeping an earlier category's image.
        if (!TextUtils.isEmpty(category.imageUrl)) {
            Picasso.with(context).load(category.imageUrl)
                    .placeholder(R.drawable.place_holder_item_even)
                    .error(R.drawable.place_holder_item_even)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.place_holder_item_even);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so taps made after inserts or removals report
                // the right category. NO_POSITION means the row is leaving the list, and the tap
                // is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onCategorySelected(categories.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView nameText;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_hash_tag_category);
            nameText = itemView.findViewById(R.id.txt_item_hash_tag_category);
        }
    }
}
