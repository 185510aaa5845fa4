/*
 * Fills a GridView with one cell per StudioItem, reusing cell views through ViewHolder and loading
 * each thumbnail with a ThumbnailTask. A titled item shows its title and a count formatted from
 * getKind, while an untitled item shows its getState value as a badge when that value is above
 * zero. While a thumbnail loads, the cell holds an AsyncDrawable that draws the shared placeholder
 * and weakly points at its task, so a reused cell can cancel a stale load and a finished task can
 * check that the cell is still its own. The list passed in is kept directly, so changes to it show
 * on the next getView.
 */
package com.fennolor.art.studio.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.n.StudioItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This Class is custom Adapter to display the Photo Grid.
 */
public class GalleryAdapter extends BaseAdapter {

    /**
     * Backing list read by position; getCount and getItem follow its current size and order.
     */
    List<StudioItem> photos;
    GridView gridView;
    LayoutInflater inflater;
    /**
     * Decoded once in the constructor and shared by every AsyncDrawable as the image shown until a
     * thumbnail arrives.
     */
    Bitmap placeholder;
    Context context;
    /**
     * Count label format, filled from the gallery_photos string; it must take one argument that
     * accepts getKind's value.
     */
    String countFormat = null;

    public GalleryAdapter(Context c, List<StudioItem> arr, GridView v) {
        photos = arr;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridView = v;
        placeholder = BitmapFactory.decodeResource(c.getResources(), R.drawable.empty_photo);
        context = c;
        countFormat = c.getString(R.string.gallery_photos);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder ;
        if(convertView == null) {

            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();

            holder.pathView = (TextView) convertView.findViewById(R.id.textView_path);
            holder.countView = (TextView) convertView.findViewById(R.id.textViewCount);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.container=convertView.findViewById(R.id.grid_item_text_container);
            holder.selectedCountView=(TextView)convertView.findViewById(R.id.textViewSelectedItemCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name=photos.get(position).getTitle();
        // A null or empty title hides the text container and uses the selection badge instead.
        if(name==null || name.length()==0){
            if(holder.container.getVisibility()==View.VISIBLE) holder.container.setVisibility(View.GONE);
            // Example: getState 3 shows "3" in the badge; 0 or less hides it as INVISIBLE, which
            // keeps its space in the layout.
            int count=photos.get(position).getState();
            if(count>0){
                holder.selectedCountView.setText(""+photos.get(position).getState());
                if(holder.selectedCountView.getVisibility()==View.INVISIBLE) holder.selectedCountView.setVisibility(View.VISIBLE);

            }else {
                if(holder.selectedCountView.getVisibility()==View.VISIBLE) holder.selectedCountView.setVisibility(View.INVISIBLE);
            }
        }else {
            if(holder.container.getVisibility()==View.GONE)holder.container.setVisibility(View.VISIBLE);
            holder.pathView.setText(photos.get(position).getTitle());
            // With no format, "%d" prints just the number.
            if(countFormat==null) countFormat="%d";
            holder.countView.setText(String.format(countFormat,photos.get(position).getKind()));
            if(holder.selectedCountView.getVisibility()==View.VISIBLE) holder.selectedCountView.setVisibility(View.INVISIBLE);
        }
        // The position is passed as the load id, so the cancellation check compares grid
        // positions, not photo ids.
        loadImage(position, holder.imageView, photos.get(position) );
        return convertView;
    }

    static class ViewHolder {
        TextView pathView;
        TextView countView;
        TextView selectedCountView;
        View container;
        ImageView imageView;
    }

    /**
     * Placeholder drawable that also records which task is loading into its ImageView; the weak
     * reference keeps the drawable from holding the task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,ThumbnailTask task) {
            super(res, bitmap);

            taskRef = new WeakReference<ThumbnailTask>(task);
        }

        public ThumbnailTask getTask() {

            return taskRef.get();
        }
    }

    /**
     * Returns true when a new load should start. Example: a cell reused from position 5 for
     * position 12 holds a task with photoId 5, which differs, so that task is cancelled and true
     * is returned; if it already loads 12, false keeps it. photoId stays 0 until doInBackground
     * runs, so a task that has not started is always replaced.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        final ThumbnailTask task = getTask(imageView);
        if (task != null) {
            final long photoId = task.photoId;
            if (photoId == 0 || photoId != id) {
                task.cancel(true);
            } else return false;
        }
        return true;
    }

    /**
     * Null when the view is null, when its drawable is already a plain bitmap rather than an
     * AsyncDrawable, or when the task has been collected.
     */
    private static ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncdDrawable = (AsyncDrawable)drawable;
                return asyncdDrawable.getTask();
            }
        }
        return null;
    }


    @Override
    public int getCount() {
        return photos.size();
    }


    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, the same values loadImage receives from getView.
        return position;
    }

    /**
     * The AsyncDrawable is set before execute, so getTask already returns this task when
     * onPostExecute checks ownership.
     */
    public void loadImage(long id, ImageView imageView, StudioItem photo) {
        if (cancelPotentialWork(id, imageView)) {
            final ThumbnailTask task = new ThumbnailTask(imageView, photo);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(new Long[]{id});
        }
    }

    class ThumbnailTask extends BackgroundTask<Long, Void, Bitmap> {
        private StudioItem photo;
        private final WeakReference<ImageView> imageViewRef;
        private long photoId = 0;

        public ThumbnailTask(ImageView imageView, StudioItem item) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            photo = item;
        }

        @Override
        protected Bitmap doInBackground(Long... items) {
            // The id is recorded only when work begins, which is why cancelPotentialWork treats 0
            // as not yet started.
            photoId = items[0];
            return  photo.getThumbnail();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A cancelled task's bitmap is dropped so it never lands in a cell now showing another
            // item.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap!=null && !bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailTask bitmapWorkerTask =
                        GalleryAdapter.getTask(imageView);
                // Applies the bitmap only if the view still carries this task's AsyncDrawable;
                // setImageBitmap then replaces that drawable, so getTask returns null for this
                // cell afterwards.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
