package com.syrario.composecamera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's part: a camera, as a phone's would be, whose parameters list scene modes, white
 * balance, colour effects, antibanding, ISO values and zoom, and which hands JPEG bytes to the
 * JPEG callback when a test has set them (ShadowCamera itself hands an empty array). While busy,
 * as when another app holds it, opening it throws.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static byte[] jpeg;
	static boolean busy;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (parameters.get("zoom-supported") == null) {
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "30");
			parameters.set("zoom", "0");
			parameters.set("scene-mode-values", "auto,night,portrait");
			parameters.set("whitebalance-values", "auto,daylight,fluorescent");
			parameters.set("effect-values", "none,mono,sepia");
			parameters.set("antibanding-values", "auto,50hz,60hz");
			parameters.set("iso-values", "auto,100,400");
		}
		return parameters;
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		if (jpeg == null) {
			super.takePicture(shutter, raw, jpegCallback);
		} else if (jpegCallback != null) {
			jpegCallback.onPictureTaken(jpeg.clone(), camera);
		}
	}
}
