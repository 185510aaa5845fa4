/*
 * Gates image saving in FrameEditorActivity behind the external-storage write permission.
 * requestStorage saves at once when the permission is held. Otherwise it stores a pending request
 * that keeps the save action, then either shows the activity's rationale dialog or asks the system
 * directly with request code 0. The activity passes the system's answer to onRequestResult, which
 * runs the pending save only when the results verify as granted, then drops the pending request.
 */
package com.fennolor.art.studio.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class FrameEditorPermissions {
  private static final String[] STORAGE_PERMISSIONS = new String[] {
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Static, so it outlives the call that created it; a newer requestStorage call replaces an older
   * pending request, and onRequestResult clears it whether or not the permission was granted.
   */
  private static GrantableRequest pendingRequest;

  static void onRequestResult(FrameEditorActivity activity, int requestCode,
      int[] resultCodes) {
    switch (requestCode) {

    // Code 0 is the one both requestStorage and proceed use, so only this case reaches the pending
    // request.
    case 0:
      if (PermissionUtils.verifyPermissions(resultCodes)) {
        if (pendingRequest != null) {
          pendingRequest.grant();
        }
      }
      pendingRequest = null;
      break;
    default:
      break;
    }
  }

  static void requestStorage(FrameEditorActivity activity, int saveAction) {
    if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
      activity.saveImage(saveAction);
    } else {
      // Stored before asking so the result handler can continue the save with the same
      // saveAction.
      pendingRequest = new FrameEditorPermissionRequest(activity, saveAction);
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
        activity.showPermissionDialog(pendingRequest);
      } else {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
      }
    }
  }

  private static final class FrameEditorPermissionRequest implements GrantableRequest {
    private final int saveAction;
    /**
     * Held weakly so a pending request does not keep a destroyed activity alive; grant and proceed
     * silently do nothing once it is gone.
     */
    private final WeakReference<FrameEditorActivity> activityRef;

    private FrameEditorPermissionRequest(FrameEditorActivity activity,
        int saveAction) {
      this.activityRef = new WeakReference<>(activity);
      this.saveAction = saveAction;
    }

    @Override
    public void grant() {
      FrameEditorActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      activity.saveImage(saveAction);
    }

    @Override
    public void proceed() {
      FrameEditorActivity activity = this.activityRef.get();
      if (activity == null) {
        return;
      }
      // Runs after the user accepts the rationale dialog; the answer returns through
      // onRequestResult under code 0.
      ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
    }

    @Override
    public void cancel() {
    }
  }
}
