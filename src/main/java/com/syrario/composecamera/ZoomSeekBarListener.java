/*
 * Applies zoom from the seek bar only when the user lets go of it. Progress changes while dragging
 * are ignored, so the camera gets one update per drag.
 */
package com.syrario.composecamera;

import android.widget.SeekBar;

class ZoomSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
	final PhotoCameraActivity activity;

	ZoomSeekBarListener(PhotoCameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(
			SeekBar seekBar,
			int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Progress above the camera's maximum zoom index is dropped and the zoom is left
		// unchanged. Zero is accepted as no zoom.
		if(progress <= PhotoCameraActivity.parameters.getMaxZoom()) {
			PhotoCameraActivity.parameters.setZoom(progress);
			activity.camera.setParameters(PhotoCameraActivity.parameters);
		}
	}
}
