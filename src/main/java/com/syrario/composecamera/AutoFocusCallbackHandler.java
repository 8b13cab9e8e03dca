/*
 * Once autofocus finishes, whether or not it succeeded, asks the activity to take a picture.
 */
package com.syrario.composecamera;

import android.hardware.Camera;

class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {
    final PhotoCameraActivity activity;

    AutoFocusCallbackHandler(PhotoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // With a null callback, this further focus pass cannot call back here and start another
        // capture.
        camera.autoFocus(null);
        activity.takePicture();
    }
}
