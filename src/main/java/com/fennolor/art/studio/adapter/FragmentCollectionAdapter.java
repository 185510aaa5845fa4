/*
 * Shows a grid of StudioItem thumbnails loaded in the background by ThumbnailLoader. Each bind
 * calls loadThumbnail, which starts a new task only when cancelPotentialWork allows it, sets a
 * placeholder drawable built with that task, then runs the task with the id. Thumbnail clicks go
 * to the optional listener with the holder's adapter position.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.loader.ThumbnailLoader;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.util.AppUtils;

import java.util.List;

public class FragmentCollectionAdapter extends RecyclerView.Adapter<FragmentCollectionAdapter.FragmentCollectionHolder>{
    private List<StudioItem> photoList;
    private Context context;
    private int thumbnailSize;
    /**
     * Decoded once in the constructor and shared by every placeholder instead of per bind.
     */
    private final Bitmap placeholderBitmap;
    private OnCollectionClickListener clickListener;

    public FragmentCollectionAdapter(Context context, List<StudioItem> list){
        photoList = list;
        this.context = context;
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Thumbnail target size is 1500 dp in pixels.
        thumbnailSize = AppUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0F);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public void onBindViewHolder(FragmentCollectionHolder holder, int position) {
        // The list position is passed as the image id, so loads for a recycled view are compared
        // by position.
        loadThumbnail(position, holder.thumbnailView, photoList.get(position));
    }

    @Override
    public FragmentCollectionHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fragment_collection,viewGroup,false);
        return new FragmentCollectionAdapter.FragmentCollectionHolder(itemView);
    }

    public void setClickListener(OnCollectionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class FragmentCollectionHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;

        public FragmentCollectionHolder(View itemView){
            super(itemView);
            thumbnailView = (ImageView)itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition gives the position at click time rather than at
                        // creation, and is -1 while the item's layout is pending.
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

    }

    //载入相册缩略图
    public void loadThumbnail(long imageID, ImageView imageView, StudioItem item) {
        // A new task starts only when this returns true; otherwise the view keeps its current
        // drawable and running task.
        if (ThumbnailLoader.cancelPotentialWork(imageID, imageView)) {
            final ThumbnailLoader task = new ThumbnailLoader(context, imageView, item, false, thumbnailSize);
            // The placeholder is built with the task, tying the view's drawable to this particular
            // load.
            final ThumbnailLoader.PlaceholderDrawable placeholder =
                    new ThumbnailLoader.PlaceholderDrawable(
                            context.getResources(),
                            placeholderBitmap,
                            task);
            imageView.setImageDrawable(placeholder);
            task.execute(new Long[]{imageID});
        }
    }

    public interface OnCollectionClickListener {
        void onItemClick(View view, int position);
    }
}
