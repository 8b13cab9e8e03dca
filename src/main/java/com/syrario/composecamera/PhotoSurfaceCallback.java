/*
 * Ties the camera to the preview surface's lifecycle. On creation it opens the camera if needed,
 * copies its parameters into the static PhotoCameraActivity.parameters, applies the saved picture
 * size and JPEG quality, and attaches the surface. On a change it stops the preview, picks a
 * preview size, sizes the preview's parent view to fit the display, restores the saved settings
 * and starts the preview again. On destruction it stops and releases the camera. Creation must
 * come first, because the change handler reads the static parameters it fills. activity.camera,
 * the parameters and the stored preview size are state shared with the activity.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

class PhotoSurfaceCallback implements SurfaceHolder.Callback {
	final PhotoCameraActivity activity;

	PhotoSurfaceCallback(PhotoCameraActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns the size whose height is closest to h among those within 0.05 of the w/h aspect
	 * ratio. If none match the ratio, it returns the closest height overall. It returns null only
	 * for a null list, or for an empty one.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Nothing to set up when surfaceCreated found no camera.
		if (activity.camera == null) {
			return;
		}
		// Any exception from stopping the preview is ignored so the reconfiguration still runs.
		try {
			activity.camera.stopPreview();
		} catch(Exception e) {
			
		}
		
		// The picture size already includes the saved size that surfaceCreated applied, so the
		// layout follows the picture's shape.
		Camera.Size size = PhotoCameraActivity.parameters.getPictureSize();
		float pictureRatio = (float)size.width / size.height;
		
		Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		// The picture size is the target, so the chosen preview has the picture's aspect ratio
		// whenever the camera offers one that matches.
		Camera.Size ps = getOptimalPreviewSize(PhotoCameraActivity.parameters.getSupportedPreviewSizes(), size.width, size.height);
		
		PhotoCameraActivity.parameters.setPreviewSize(ps.width, ps.height);
		
		// The smaller of the two scale factors makes both sides fit the display. For example, a
		// 1080x1920 display and a 4000x3000 picture give 0.27 and 0.64. Using 0.27 makes the
		// parent 1080x810.
		float ratioWidth = (float)d.getWidth()  / size.width;
		float ratioHeight = (float)d.getHeight()  / size.height;
		float ratio;
		if(ratioWidth < ratioHeight) {
			ratio = ratioWidth; 
		} else {
			ratio = ratioHeight;
		}
		
		View parent = (View)activity.cameraSurfaceView.getParent();
		parent.getLayoutParams().width = (int)(size.width * ratio);
		parent.getLayoutParams().height = (int)(size.height * ratio);
		parent.requestLayout();
		
		// The computed layout size is kept in static fields for other code to read. It is not the
		// size measured after layout.
		PhotoCameraActivity.previewWidth = parent.getLayoutParams().width;
		PhotoCameraActivity.previewHeight = parent.getLayoutParams().height;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String prefValue;
		
		// Expects "WIDTHxHEIGHT". For example, "1920x1080" splits on x into 1920 and 1080.
		prefValue = prefs.getString("picture_size", "");
		if(!"".equals(prefValue)) {
			String[] values = prefValue.split("x");
			
			PhotoCameraActivity.parameters.setPictureSize(Integer.valueOf(values[0]), Integer.valueOf(values[1]));
		}
		
		// The sizes are sent to the camera before the per-setting restores below, which go through
		// the activity's setters.
		activity.camera.setParameters(PhotoCameraActivity.parameters);
		
		
		
		// For each saved setting, an empty value means none was saved and the camera default
		// stays. Otherwise the label gets a fixed prefix and the value is applied.
		prefValue = PhotoCameraActivity.getStringPreference(activity, "color_effect", "");
		if(!"".equals(prefValue)) {
			activity.colorTextView.setText("Color: " + prefValue);
			activity.setColorEffect(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "flash_mode", "");
		if(!"".equals(prefValue)) {
			activity.flashTextView.setText("Flash: " + prefValue);
			activity.setFlashMode(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "focus_mode", "");
		if(!"".equals(prefValue)) {
			activity.focusTextView.setText("Focus: " + prefValue);
			activity.setFocusMode(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "scene_mode", "");
		if(!"".equals(prefValue)) {
			activity.sceneTextView.setText("Scene: " + prefValue);
			activity.setSceneMode(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "white_balance", "");
		if(!"".equals(prefValue)) {
			activity.whiteBalanceTextView.setText("White Balance: " + prefValue);
			activity.setWhiteBalance(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "anti_binding", "");
		if(!"".equals(prefValue)) {
			activity.antibandingTextView.setText("Antibinding: " + prefValue);
			activity.setAntibanding(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "iso", "");
		if(!"".equals(prefValue)) {
			activity.isoTextView.setText("ISO: " + prefValue);
			activity.setIso(prefValue);
		}
		
		prefValue = PhotoCameraActivity.getStringPreference(activity, "exposure", "");
		if(!"".equals(prefValue)) {
			activity.evTextView.setText("EV: " + prefValue);
			// Exposure is saved as text and parsed back to an int step. Text that is not an
			// integer throws NumberFormatException here.
			activity.setExposure(Integer.valueOf(prefValue));
		}
		
	
		
		try {
			activity.camera.startPreview();
			
			activity.camera.setParameters(PhotoCameraActivity.parameters);
			
			activity.camera.setPreviewDisplay(holder); 
		} catch(Exception e) {
			Log.d("composecamera", "Error starting camera preview: " + e.getMessage());
		}
	
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera and tell it where
		// to draw.
		if (activity.camera == null) {
			activity.camera = activity.openCamera();
		}
		// Without a camera the screen has nothing to show and closes.
		if (activity.camera == null) {
			activity.finish();
			return;
		}
		
		// Every later step, in both callbacks and in the dialog handlers, reads and writes this
		// static parameters object.
		PhotoCameraActivity.parameters = activity.camera.getParameters();
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String prefValue;
		
		prefValue = prefs.getString("picture_size", "");
		if(!"".equals(prefValue)) {
			String[] values = prefValue.split("x");
			
			PhotoCameraActivity.parameters.setPictureSize(Integer.valueOf(values[0]), Integer.valueOf(values[1]));
		}
		
		prefValue = prefs.getString("jpeg_quality", "");
		if(!"".equals(prefValue)) {
			PhotoCameraActivity.parameters.setJpegQuality(Integer.valueOf(prefValue));
		}
		
		
		 // If the surface cannot be attached, the camera is released and cleared before the
		 // activity closes, so the camera is not left held.
		 try {
		 	activity.camera.setPreviewDisplay(holder);
		 } catch (IOException exception) {
		 	activity.camera.release();
		 	activity.camera = null;
		 	activity.finish();
		 }
	}
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview
		// and release the camera.
		if (activity.camera != null) {
			
			// The field is cleared after release so that later callbacks see no camera and skip
			// their work.
			activity.camera.stopPreview();
			activity.camera.release();
			
			activity.camera = null;
		}

	}
	
}
