package com.syrario.composecamera;

import android.hardware.Camera;

class RawPictureCallback implements Camera.PictureCallback {
	final PhotoCameraActivity activity;

	RawPictureCallback(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The data is forwarded only if a callback is set. busy is cleared either way.
		if (activity.postCallback != null) {
			activity.postCallback.onPictureTaken(data, camera);
		}
		activity.busy = false;
	}
}
