/*
 * On a tap with an open camera, starts autofocus with the activity's callback when autofocus is
 * enabled, or else takes a picture at once.
 */
package com.syrario.composecamera;

import android.view.View;

class AutoFocusClickListener implements View.OnClickListener {
	final PhotoCameraActivity activity;

	AutoFocusClickListener(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.camera != null) {
			if (activity.autoFocusEnabled) {
				activity.camera.autoFocus(activity.autoFocusCallback);
			}
			else {
				activity.takePicture();
			}
		}
	}
}
