/*
 * Shows each tag string as "#tag" in a caller-chosen row layout and reports taps with the bare
 * tag. For example, "cat" is drawn as "#cat", and a tap reports "cat".
 */
package com.fennolor.art.studio.social.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of hash tags shown as "#tag"; a tap reports the bare tag.
 */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.Holder> {

    public interface HashTagClickListener {
        void onHashTagClick(String hashTag);
    }

    /**
     * The row layout given by the screen must contain a TextView with id txt_item_hash_tag,
     * because the holder looks it up there.
     */
    private final int itemLayoutRes;
    private List<String> hashTags = new ArrayList<>();
    private HashTagClickListener listener;

    public HashTagAdapter(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setItems(List<String> hashTags) {
        // The caller's list is kept without copying, and null becomes an empty list.
        this.hashTags = hashTags != null ? hashTags : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public void setListener(HashTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.tagText.setText("#" + hashTags.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is looked up by the position at tap time, not captured at bind, so it
                // stays correct after the list shifts.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onHashTagClick(hashTags.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashTags.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tagText;

        Holder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.txt_item_hash_tag);
        }
    }
}
