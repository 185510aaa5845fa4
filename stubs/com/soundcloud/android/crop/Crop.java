// Stand-in for com.soundcloud.android:android-crop 1.0.1 (its pom needs support-library artifacts
// the registry does not serve): reading the cropped image's Uri from the result Intent.
package com.soundcloud.android.crop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers for the result of CropImageActivity.
 */
public class Crop {

    private Crop() {
    }

    /**
     * The Uri the cropped image was written to, from a RESULT_OK result.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
