/*
 * Each tap steps the activity's overlayMode through three states that show progressively more
 * layouts: none, then the camera and compose menus, then those menus plus the camera parameter
 * layout.
 */
package com.syrario.composecamera;

import android.view.View;

class OverlayToggleListener implements View.OnClickListener {
	final PhotoCameraActivity activity;

	OverlayToggleListener(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.overlayMode++;
		// The modulo keeps the mode within 0..2: from 2, incrementing gives 3, which wraps to 0
		// and hides all three layouts.
		activity.overlayMode %= 3;
		switch(activity.overlayMode)
		{
			case 0:
				activity.linearlayoutCameraMenu.setVisibility(View.INVISIBLE);
				activity.linearlayoutComposeMenu.setVisibility(View.INVISIBLE);
				activity.cameraParameterLayout.setVisibility(View.INVISIBLE);
				break;
			case 1:
				activity.linearlayoutCameraMenu.setVisibility(View.VISIBLE);
				activity.linearlayoutComposeMenu.setVisibility(View.VISIBLE);
				activity.cameraParameterLayout.setVisibility(View.INVISIBLE);
				break;
			case 2:
				activity.linearlayoutCameraMenu.setVisibility(View.VISIBLE);
				activity.linearlayoutComposeMenu.setVisibility(View.VISIBLE);
				activity.cameraParameterLayout.setVisibility(View.VISIBLE);
				break;
		}
	}
}
