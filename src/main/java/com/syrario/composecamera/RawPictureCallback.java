package com.syrario.composecamera;

import android.hardware.Camera;

class RawPictureCallback implements Camera.PictureCallback {
	final PhotoCameraActivity activity;

	RawPictureCallback(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The data is forwarded only if a callback is set. takingPicture is cleared either way.
		if (activity.pictureCallback != null) {
			activity.pictureCallback.onPictureTaken(data, camera);
		}
		activity.takingPicture = false;
	}
}
