/*
 * Runs three storage-permission flows for MainActivity, each ending in an activity action once
 * access is held. requestWriteRead opens the collage editor, requestGallery opens the gallery and
 * requestWrite starts the image picker. Each flow acts at once when the permissions are already
 * held; otherwise it shows a rationale prompt whose proceed call issues the system request, or
 * issues the request directly. The answer comes back through onRequestResult, which dispatches on
 * request code: 2 for write-read, 3 for gallery and 4 for write. Static callbacks carry each
 * flow's arguments across this round trip.
 */
package com.fennolor.art.studio.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainPermissions {
  private static final String[] writeReadPermissions = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.READ_EXTERNAL_STORAGE",};
  private static final String[] writeReadPermissionsAlt = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.READ_EXTERNAL_STORAGE",};
  private static final String[] writePermissions = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE",};

  /**
   * One pending callback per flow, kept until its result arrives; each is replaced by the next
   * request of the same flow and set to null in its result case whatever the outcome.
   */
  private static GrantableRequest readCallback;
  private static GrantableRequest writeCallback;
  private static GrantableRequest galleryCallback;

  /**
   * Each case acts only when verifyPermissions reports the results as granted and returns at once,
   * so codes are never handled twice.
   */
  static void onRequestResult(MainActivity activity, int requestCode,
      int[] resultCodes) {
    switch (requestCode) {
    case 1:
      if (PermissionUtils.verifyPermissions(resultCodes) && writeCallback != null) {
        writeCallback.grant();
      }
      writeCallback = null;
      return;
    case 2:
      if (PermissionUtils.verifyPermissions(resultCodes) && readCallback != null) {
        readCallback.grant();
      }
      readCallback = null;
      return;
    // The gallery flow keeps no callback because openGallery takes no arguments; the activity
    // passed in here is called directly.
    case 3:
      if (PermissionUtils.verifyPermissions(resultCodes)) {
        activity.openGallery();
      }
      return;
    case 4:
      if (PermissionUtils.verifyPermissions(resultCodes) && galleryCallback != null) {
        galleryCallback.grant();
      }
      galleryCallback = null;
      return;
    default:
      break;
    }
  }

  static void requestWriteRead(MainActivity activity, boolean option1, final boolean option2, final boolean option3) {
    if (PermissionUtils.hasSelfPermissions(activity, writeReadPermissions)) {
      activity.openCollageEditor(option1, option2, option3);
    } else {
      // Stored before the request so the three options still reach openCollageEditor after the
      // grant.
      readCallback = new MainStorageRequest(activity, option1, option2, option3);
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, writeReadPermissions)) {
        activity.showPermissionPrompt(readCallback);
      } else {
        ActivityCompat.requestPermissions(activity, writeReadPermissions, 2);
      }
    }
  }

  static void requestGallery(MainActivity activity) {
    if (PermissionUtils.hasSelfPermissions(activity, writeReadPermissionsAlt)) {
      activity.openGallery();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, writeReadPermissionsAlt)) {
        // Only proceed and cancel are needed here, since on grant the result handler calls
        // openGallery itself.
        PermissionRequest rationaleCallback = 
            new MainRationaleCallback(activity);
        activity.showPermissionPrompt(rationaleCallback);
      } else {
        ActivityCompat.requestPermissions(activity, writeReadPermissionsAlt, 3);
      }
    }
  }

  static void requestWrite(MainActivity activity, int requestCode) {
    if (PermissionUtils.hasSelfPermissions(activity, writePermissions)) {
      activity.pickImageFromGallery(requestCode);
    } else {
      // The callback keeps the request code and hands it to pickImageFromGallery after a grant.
      galleryCallback = new MainRetryRequest(activity, requestCode);
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, writePermissions)) {
        activity.showPermissionRationale(galleryCallback);
      } else {
        ActivityCompat.requestPermissions(activity, writePermissions, 4);
      }
    }
  }

  /**
   * Replays openCollageEditor with the options captured in requestWriteRead; the activity is held
   * weakly, so grant and proceed are no-ops after it is destroyed.
   */
  private static final class MainStorageRequest implements GrantableRequest {
    private final boolean option1;
    private final boolean option2;
    private final boolean option3;
    private final WeakReference<MainActivity> activityRef;

    private MainStorageRequest(MainActivity activity, boolean option1, 
        boolean option2, boolean option3) {
      this.activityRef = new WeakReference<>(activity);
      this.option1 = option1;
      this.option2 = option2;
      this.option3 = option3;
    }

    @Override
    public void grant() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      activity.openCollageEditor(option1, option2, option3);
    }

    @Override
    public void proceed() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      // Re-issues code 2 so the answer lands in the case that grants readCallback.
      ActivityCompat.requestPermissions(activity, writeReadPermissions, 2);
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * Rationale callback for the gallery flow; proceed asks with code 3 and cancel does nothing.
   */
  private static final class MainRationaleCallback implements PermissionRequest {
    private final WeakReference<MainActivity> activityRef;

    private MainRationaleCallback(MainActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void proceed() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity, writeReadPermissionsAlt, 3);
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * Keeps the request code given to requestWrite for the picker started after a grant.
   */
  private static final class MainRetryRequest implements GrantableRequest {
    private final WeakReference<MainActivity> activityRef;
    private final int requestCode;

    private MainRetryRequest(MainActivity activity, int requestCode) {
      this.activityRef = new WeakReference<>(activity);
      this.requestCode = requestCode;
    }

    @Override
    public void grant() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      activity.pickImageFromGallery(requestCode);
    }

    @Override
    public void proceed() {
      MainActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      // Code 4 routes the answer to the case that grants galleryCallback and then clears it.
      ActivityCompat.requestPermissions(activity, writePermissions, 4);
    }

    @Override
    public void cancel() {
    }
  }
}
