/*
 * Pages through StudioItem images, one full-screen zoomable page per item. Each image loads in the
 * background through ThumbnailLoader, and a shared placeholder bitmap shows while it loads. Each
 * page has share and delete buttons that pass the page position to an optional
 * OnShareDeleteListener. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the
 * ViewPager rebuild every page. This keeps the positions captured by the button handlers in step
 * with the list after it changes.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.loader.ThumbnailLoader;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.social.widget.TouchImageView;

import java.util.ArrayList;

public class FullscreenGalleryAdapter extends androidx.viewpager.widget.PagerAdapter {

    private final Context context;
    private int imageSize;
    /**
     * The constructor replaces a null list with an empty one, so this field is never null
     * afterwards.
     */
    private ArrayList<StudioItem> items;
    private OnShareDeleteListener buttonListener;
    private Bitmap placeholder;

    public FullscreenGalleryAdapter(Context context, ArrayList<StudioItem> items) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        // Decoded once and shared by every page's placeholder drawable.
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // A limit of 1500 dip, converted by AppUtils.calculateMaxSize, that is passed to each
        // ThumbnailLoader.
        imageSize = AppUtils.calculateMaxSize(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0F);
    }


    /**
     * Starts a load only when ThumbnailLoader.cancelPotentialWork says the view is not already showing or
     * loading this id. The placeholder drawable holds the task, so a later call can find the task
     * bound to the view.
     */
    private void loadImage(long id, TouchImageView imageView, StudioItem studioItem) {
        if (ThumbnailLoader.cancelPotentialWork(id, imageView)) {
            ThumbnailLoader task = new ThumbnailLoader(context, imageView, studioItem, true,
                    imageSize);
            ThumbnailLoader.PlaceholderDrawable drawable =
                    new ThumbnailLoader.PlaceholderDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(drawable);
            // instantiateItem passes the page position as the id, so the check above compares
            // loads by page position.
            task.execute(new Long[]{id});
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on the root of layout_fullscreen_gallery being a RelativeLayout, because
        // that root is the object instantiateItem returns.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.layout_fullscreen_gallery, container, false);

        // A position beyond the list still gets an inflated view as its key object. That view is
        // not filled in and is not added to the container.
        if (position < items.size()) {
            TouchImageView imgDisplay = (TouchImageView) itemView.findViewById(R.id.imv_fullscreen_content);
            loadImage(position, imgDisplay, items.get(position));

            ImageButton acShare = (ImageButton) itemView.findViewById(R.id.imb_collection_share);
            acShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        // The position captured when the page was built. Pages are rebuilt on
                        // every data change, so this value stays in step with the list.
                        buttonListener.onShareClick(v, position);
                    }
                }
            });

            ImageButton acDelete = (ImageButton) itemView.findViewById(R.id.imb_collection_delete);
            acDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onDeleteClick(v, position);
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

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public StudioItem getItem(int index) {
        // Returns null rather than throwing for an index outside the list.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public void setButtonListener(OnShareDeleteListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public interface OnShareDeleteListener {
        void onShareClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

}
