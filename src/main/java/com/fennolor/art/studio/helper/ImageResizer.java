package com.fennolor.art.studio.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennolor.art.studio.image.bitmap.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Brings a photo file down to a maximum size in place.
 */
public class ImageResizer {

    /**
     * Rewrites the file as a JPEG with its longest side at most maxSize when it is larger. Returns
     * the file, or null when it is missing or can't be decoded or written.
     */
    public static File resize(File file, int maxSize) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        if (maxSize <= 0 || Math.max(bounds.outWidth, bounds.outHeight) <= maxSize) {
            return file;
        }
        Bitmap bitmap = BitmapLoader.loadImage(file.getAbsolutePath(), maxSize, 0);
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return file;
    }
}
