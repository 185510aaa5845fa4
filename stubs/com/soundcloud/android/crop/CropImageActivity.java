// Stand-in for com.soundcloud.android:android-crop 1.0.1's CropImageActivity (its pom needs
// support-library artifacts the registry does not serve). It has no crop frame to drag: it takes
// the largest centred region of the asked aspect, writes it as JPEG and returns like the library.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image in the launching Intent's data to the "aspect_x":"aspect_y" ratio (any shape
 * when absent) and saves it to the "output" Uri. Answers RESULT_OK with that Uri under "output",
 * or 404 with the Throwable under "error".
 */
public class CropImageActivity extends Activity {
    private static final int RESULT_ERROR = 404;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No "max_x" or "max_y" extra is read, so the output is never scaled down, unlike the
        // library, which honours withMaxSize.
        int aspectX = intent.getIntExtra("aspect_x", 0);
        int aspectY = intent.getIntExtra("aspect_y", 0);
        try {
            if (source == null || output == null) {
                throw new IOException("No source or output Uri");
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                // Widest region of the asked ratio that fits, centred.
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = (int) ((long) height * aspectX / aspectY);
                } else {
                    height = (int) ((long) width * aspectY / aspectX);
                }
            }
            int left = (bitmap.getWidth() - width) / 2;
            int top = (bitmap.getHeight() - height) / 2;
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_ERROR, new Intent().putExtra("error", e));
        }
        finish();
    }
}
