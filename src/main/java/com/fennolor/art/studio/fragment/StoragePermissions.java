/*
 * Puts the image picker behind write-storage permission for ProfileFragment. When access is
 * already held it picks at once. Otherwise it keeps a PickImageCallback in a static field and asks
 * for access, showing the fragment's rationale dialog first when Android advises it. The fragment
 * forwards permission results here, and a grant runs the kept callback.
 */
package com.fennolor.art.studio.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

final class StoragePermissions {

    private static final String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One pending request shared by all calls. It is cleared after any result for request code 5,
     * whether granted or not.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    static void onPermissionResult(ProfileFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 5) {
            return;
        }
        // Only when every result is granted does the kept request pick the image.
        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
            pendingCallback.grant();
        }
        pendingCallback = null;
    }

    static void requestStoragePermission(ProfileFragment fragment, int requestCode) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), writePermissions)) {
            fragment.pickImage(requestCode);
        } else {
            pendingCallback = new PickImageCallback(fragment, requestCode);
            if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, writePermissions)) {
                fragment.requestPhotoPermission(pendingCallback);
            } else {
                fragment.requestPermissions(writePermissions, 5);
            }
        }
    }

    private static final class PickImageCallback implements permissions.dispatcher.GrantableRequest {

        /**
         * Held weakly, so the static pendingCallback does not keep a closed fragment alive; grant
         * and proceed do nothing once it is gone.
         */
        private final WeakReference<ProfileFragment> fragmentRef;
        private final int requestCode;

        private PickImageCallback(ProfileFragment fragment, int requestCode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }

        @Override
        public void grant() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.pickImage(requestCode);
        }

        @Override
        public void proceed() {
            ProfileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(writePermissions, 5);
        }

        @Override
        public void cancel() {

        }
    }

}
