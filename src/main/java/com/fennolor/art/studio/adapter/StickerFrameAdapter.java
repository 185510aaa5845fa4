/*
 * Shows sticker thumbnails in a RecyclerView and loads them with Picasso. Items of type 0 load
 * from their thumbnail URL. Items of type 2 load from a local file, but only when that file
 * exists. Other types get no image request. Taps go to the EditorListener with the item and its
 * position, but only if the listener was set before the view was bound.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class StickerFrameAdapter extends RecyclerView.Adapter<StickerFrameAdapter.StickerFrameViewHolder> {
    private List<StickerItem> stickers;
    private EditorListener clickListener;
    private Context context;

    public StickerFrameAdapter(List<StickerItem> arrayOfStickers, Context context) {
        stickers = arrayOfStickers;
        this.context = context;
    }

    @Override
    public StickerFrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_frame,
                viewGroup, false);
        return new StickerFrameViewHolder(view);
    }

    public void setStickers(List<StickerItem> stickers) {
        // Replaces the list reference only. The RecyclerView is not told about the change, so the
        // caller has to notify the adapter.
        this.stickers = stickers;
    }

    public void setClickListener(EditorListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, whether it comes from the constructor or from setStickers.
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(StickerFrameViewHolder stickerFrameViewHolder, int position) {
        final StickerItem item = stickers.get(position);
        if (item.getType() == 0) {
            RequestCreator creator = Picasso.with(context).load(item.thumbnailUrl);
            creator.placeholder(R.drawable.place_holder_item_even);
            // Tagging with the context groups this request with the others from the same screen,
            // so Picasso can pause or cancel them by that tag.
            creator.tag(context);
            creator.error(R.drawable.empty_photo);
            creator.into(stickerFrameViewHolder.imageView);
        } else if (item.getType() == 2) {
            File file = new File(item.getLocalPath());
            // When the file is missing, no request is made, and the view keeps whatever drawable
            // it had before.
            if (file.exists()) {
                RequestCreator creator = Picasso.with(context).load(Uri.fromFile(file));
                creator.placeholder(R.drawable.place_holder_item_even);
                creator.tag(context);
                creator.error(R.drawable.place_holder_item_even);
                creator.into(stickerFrameViewHolder.imageView);
            }
        }

        // The tap handler is attached only if a listener exists at bind time, so a listener set
        // later reaches only views bound after that.
        if (clickListener != null) {
            stickerFrameViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position from the bind, which is correct until the list changes and
                    // the view is rebound.
                    clickListener.onStickerClick(item, position);
                }
            });
        }
    }

    public static class StickerFrameViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public StickerFrameViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imv_item_sticker_frame);
        }

    }

}
