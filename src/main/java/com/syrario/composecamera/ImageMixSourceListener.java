/*
 * Applies a choice from the seven-item image mix dialog. It can switch the overlay off, load the
 * last taken or last selected picture from stored preferences, start a system image chooser, flip
 * the loaded image, or toggle the crop frame and erase mode. The frame and erase toggles are
 * static calls on the surface view, so they do not go through the activity's view instance.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

class ImageMixSourceListener implements DialogInterface.OnClickListener {
	final ImageMixMenuItemClickListener parent;

	ImageMixSourceListener(
			ImageMixMenuItemClickListener imageMixMenuItemClickListener) {
		this.parent  = imageMixMenuItemClickListener;
	}

	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		switch(which) {
		// Both the view's own visible flag and its Android visibility are cleared, so drawing and
		// display stop together.
		case 0:
			parent.activity.imageMixView.setVisible(false);
			parent.activity.imageMixView.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			// An empty string means no path has been stored, so the choice does nothing and the
			// current overlay stays as it was.
			String path = PhotoCameraActivity.getStringPreference(parent.activity, "last_picture", "");
			if(!"".equals(path)) {
				// The view is hidden before loading and shown after it, so a half-loaded image is
				// never drawn. The instructions then appear.
				parent.activity.imageMixView.setVisible(false);
				parent.activity.imageMixView.setVisibility(View.INVISIBLE);
				parent.activity.imageMixView.loadImage(path);
				parent.activity.imageMixView.setVisible(true);
				parent.activity.imageMixView.setVisibility(View.VISIBLE);
				parent.activity.showImageMixInstructions();
			}
			break;
			
		case 2:
			path = PhotoCameraActivity.getStringPreference(parent.activity, "last_selected_picture", "");
			if(!"".equals(path)) {
				parent.activity.imageMixView.setVisible(false);
				parent.activity.imageMixView.setVisibility(View.INVISIBLE);
				parent.activity.imageMixView.loadImage(path);
				parent.activity.imageMixView.setVisible(true);
				parent.activity.imageMixView.setVisibility(View.VISIBLE);
				parent.activity.showImageMixInstructions();
			}
			break;
			
		case 3:
			parent.activity.imageMixView.setVisible(false);
			parent.activity.imageMixView.setVisibility(View.INVISIBLE);
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			parent.activity.startActivityForResult(Intent.createChooser(i, "select"), 1);
			break;
			
		case 4:
			parent.activity.imageMixView.flipImage();
			break;
			
		case 5:
			ImageMixSurfaceView.toggleCropFrame();
			// The instructions show only when the toggle turned the frame on.
			if(ImageMixSurfaceView.isCropFrameShown())
				parent.activity.showImageMixFrontInstructions();
			break;
			
		case 6:
			ImageMixSurfaceView.toggleEraseMode();
			break;
		}
	}
}
