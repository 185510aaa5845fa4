package com.fennolor.art.studio.loader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Loads one StudioItem's image into an ImageView in the background. A PlaceholderDrawable shows
 * while it loads and holds the task, so a recycled view can tell which load it belongs to.
 */
public class ThumbnailLoader extends BackgroundTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    private final StudioItem item;
    private final boolean full;
    private final int size;
    private long itemId = 0;

    /**
     * full loads the image file at up to size pixels; otherwise the MediaStore thumbnail is used,
     * falling back to the file.
     */
    public ThumbnailLoader(Context context, ImageView imageView, StudioItem item, boolean full, int size) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.item = item;
        this.full = full;
        this.size = size;
    }

    @Override
    protected Bitmap doInBackground(Long... ids) {
        // Stays 0 until the background work begins; cancelPotentialWork relies on that.
        itemId = ids[0];
        Bitmap bitmap = full ? null : item.getThumbnail();
        if (bitmap == null && item.getPath() != null) {
            bitmap = item.getBitmap(size);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled() || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        ImageView imageView = imageViewRef.get();
        // Only the task the view's placeholder still points to may set the image.
        if (imageView != null && getTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns true when a new load should start. A running task for the same id is left alone;
     * a task for another id, or one not started yet, is cancelled.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        ThumbnailLoader task = getTask(imageView);
        if (task != null) {
            if (task.itemId == 0 || task.itemId != id) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static ThumbnailLoader getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof PlaceholderDrawable) {
                return ((PlaceholderDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * The MediaStore thumbnail of a photo, rotated by orientation degrees; null when there is none.
     */
    public static Bitmap loadThumbnail(Activity activity, long mediaId, int orientation) {
        if (activity == null || mediaId <= 0) {
            return null;
        }
        try {
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                    mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            return AppUtils.rotateBitmap(thumbnail, orientation);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Shows a placeholder bitmap and keeps a weak reference to the task loading the real one.
     */
    public static class PlaceholderDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoader> taskRef;

        public PlaceholderDrawable(Resources resources, Bitmap bitmap, ThumbnailLoader task) {
            super(resources, bitmap);
            taskRef = new WeakReference<>(task);
        }

        public ThumbnailLoader getTask() {
            return taskRef.get();
        }
    }
}
