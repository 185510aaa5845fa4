/*
 * Deletes images from Firebase Storage and builds references for new avatar or feed uploads.
 */
package com.fennolor.art.studio.post.data;

import android.app.Activity;

import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageStorage {
    public static void deleteImage(Activity activity, String imageName) {
        // Success needs no action; a failed delete only records a CannotDeleteImage screen event.
        FirebaseStorage.getInstance().getReference().child(imageName).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ScreenAnalytics.trackActivityScreen(activity, "CannotDeleteImage");
                    }
                });
    }

    public static StorageReference getImageReference(String imageId, boolean isAvatar) {
        StorageReference storage = FirebaseStorage.getInstance().getReference();
        String type = isAvatar ? "avatar" : "feeds";
        // The path embeds the current time in milliseconds, so each call gives a new name: imageId
        // abc as an avatar at time 123 gives avatar/abc_123_avatar.
        return storage.child(type + "/"
                + imageId + "_"
                + System.currentTimeMillis() + "_" + type);
    }
}
