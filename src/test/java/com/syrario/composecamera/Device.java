package com.syrario.composecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's part of the tests: the device that Robolectric stands in for, as a phone would have
 * it (one back camera, a package signed with a certificate of its own).
 */
final class Device {
	private Device() {
	}

	static void setUp() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);

		// Any certificate that a build made here would carry: not the one the app expects.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo packageInfo = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName());
		packageInfo.signatures = new Signature[] {new Signature("30820102a003020102")};
	}
}
