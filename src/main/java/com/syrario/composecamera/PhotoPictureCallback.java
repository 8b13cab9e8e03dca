package com.syrario.composecamera;

import android.hardware.Camera;

/**
 * Saves the whole frame or the cropped region, depending on the crop frame state when the data
 * arrives.
 */
class PhotoPictureCallback implements Camera.PictureCallback {
	final PhotoCameraActivity activity;

	PhotoPictureCallback(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// no crop frame shown: normal picture taking, otherwise save the cropped region
		if(!ImageMixSurfaceView.isCropFrameShown())
		{
			activity.processPicture(data, camera);
		}
		else
		{
			activity.processPictureWithOverlay(data, camera);
		}
	}
}
