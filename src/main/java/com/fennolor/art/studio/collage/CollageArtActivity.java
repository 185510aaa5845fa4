package com.fennolor.art.studio.collage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lays the picked photos out in a square grid and saves the collage like the editor does: a JPEG
 * in the app's folder, then the save screen.
 */
public class CollageArtActivity extends Activity {
    private static final int COLLAGE_SIZE = 1080;
    private static final int SPACING = 8;
    private Bitmap collageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long[] ids = getIntent().getLongArrayExtra("photo_id_list");
        int[] orientations = getIntent().getIntArrayExtra("photo_orientation_list");
        if (ids == null || ids.length == 0) {
            finish();
            return;
        }
        collageBitmap = buildCollage(ids, orientations);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(collageBitmap);
        Button saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCollage();
            }
        });
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(saveButton);
        setContentView(root);
    }

    private Bitmap buildCollage(long[] ids, int[] orientations) {
        int columns = (int) Math.ceil(Math.sqrt(ids.length));
        int rows = (int) Math.ceil(ids.length / (float) columns);
        int cell = (COLLAGE_SIZE - SPACING * (columns + 1)) / columns;
        Bitmap collage = Bitmap.createBitmap(COLLAGE_SIZE, SPACING + rows * (cell + SPACING), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < ids.length; i++) {
            int orientation = orientations != null && i < orientations.length ? orientations[i] : 0;
            Bitmap photo = loadPhoto(ids[i], orientation, cell);
            if (photo == null) {
                continue;
            }
            float left = SPACING + (i % columns) * (cell + SPACING);
            float top = SPACING + (i / columns) * (cell + SPACING);
            // Centre crop into the square cell.
            float scale = Math.max((float) cell / photo.getWidth(), (float) cell / photo.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(left + (cell - photo.getWidth() * scale) / 2f, top + (cell - photo.getHeight() * scale) / 2f);
            canvas.save();
            canvas.clipRect(left, top, left + cell, top + cell);
            canvas.drawBitmap(photo, matrix, paint);
            canvas.restore();
            photo.recycle();
        }
        return collage;
    }

    /**
     * Decodes the photo sampled down towards size and turned upright.
     */
    private Bitmap loadPhoto(long id, int orientation, int size) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            InputStream stream = getContentResolver().openInputStream(uri);
            if (stream == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            Bitmap rotated = AppUtils.rotateBitmap(bitmap, orientation);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void saveCollage() {
        String outputPath = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.directory)
                + System.currentTimeMillis() + ".jpg";
        new File(outputPath).getParentFile().mkdirs();
        try {
            OutputStream stream = new FileOutputStream(outputPath);
            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
            return;
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, null);
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", outputPath);
        intent.putExtra("is_save_image", true);
        intent.putExtra("folder", getString(R.string.directory));
        intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
        intent.putExtra("should_show_ads", !AppSettings.isDeviceVerified(this));
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
