package com.fennolor.art.studio.media.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.util.AppUtils;

import java.io.File;

/**
 * Hands a saved image to another app.
 */
public class BitmapDecoder {

    /**
     * Sends the image with a message to the Twitter app; false when that app can't take it.
     */
    public static boolean shareImageToTwitter(Activity activity, String message, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(activity, new File(path), false));
        // Pinning the package limits the intent to that one app, so no chooser appears; when the
        // app is missing, startActivity throws ActivityNotFoundException.
        intent.setPackage(activity.getString(R.string.twitter_package));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
