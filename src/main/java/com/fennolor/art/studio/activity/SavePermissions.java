/*
 * Lets SaveActivity open the gallery only while external-storage write and read permissions are
 * held. requestSave opens it at once when both are granted; otherwise it shows the activity's
 * rationale prompt or asks the system with request code 6. onRequestResult opens the gallery when
 * the code-6 answer verifies as granted. No pending state is kept, since the action needs no
 * arguments.
 */
package com.fennolor.art.studio.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SavePermissions {
  private static final String[] savePermissions = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.READ_EXTERNAL_STORAGE",};

  static void onRequestResult(SaveActivity activity, int requestCode,
      int[] resultCodes) {
    switch (requestCode) {
    case 6:
      if (PermissionUtils.verifyPermissions(resultCodes)) {
        activity.openGallery();
      }
      return;
    default:
      break;
    }
  }

  static void requestSave(SaveActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, savePermissions)) {
      activity.openGallery();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, savePermissions)) {
      PermissionRequest rationaleCallback =
          new SaveRationaleCallback(activity);
      activity.askPermission(rationaleCallback);
    } else {
      ActivityCompat.requestPermissions(activity, savePermissions, 6);
    }
  }

  /**
   * proceed re-issues the code-6 request only if the weakly held activity still exists.
   */
  private static final class SaveRationaleCallback implements PermissionRequest {
    private final WeakReference<SaveActivity> activityRef;

    private SaveRationaleCallback(SaveActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void proceed() {
      SaveActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity, savePermissions, 6);
    }

    @Override
    public void cancel() {
    }
  }
}
