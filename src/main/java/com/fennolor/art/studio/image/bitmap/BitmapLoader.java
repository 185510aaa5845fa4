package com.fennolor.art.studio.image.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennolor.art.studio.util.AppUtils;

/**
 * Decodes images with their longest side brought down to a maximum size. Each method returns null
 * when the image can't be decoded or memory runs out.
 */
public class BitmapLoader {

    /**
     * Decodes the file at path, its longest side at most maxSize (no limit when maxSize &lt;= 0),
     * rotated by orientation degrees.
     */
    public static Bitmap loadImage(String path, int maxSize, int orientation) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
            Bitmap bitmap = scaleDown(BitmapFactory.decodeFile(path, options), maxSize);
            return AppUtils.rotateBitmap(bitmap, orientation);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources resources, int resId, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
            return scaleDown(BitmapFactory.decodeResource(resources, resId, options), maxSize);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The largest power of two that keeps the decoded longest side at or above maxSize.
     */
    private static int sampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (maxSize > 0) {
            while (Math.max(width, height) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
