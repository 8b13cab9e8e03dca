package com.syrario.composecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the tests: the device that Robolectric stands in for, as a phone would have
 * it (one back camera, a package signed with a certificate of its own).
 */
final class Device {
	/** The surfaces that createSurface made and no destroy has ended yet. */
	private static final ArrayList<SurfaceView> surfaces = new ArrayList<>();

	private Device() {
	}

	static void setUp() {
		surfaces.clear();
		DeviceCamera.busy = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);

		// Any certificate that a build made here would carry: not the one the app expects.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo packageInfo = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName());
		packageInfo.signatures = new Signature[] {new Signature("30820102a003020102")};
	}

	/** The intent that the main screen's button at index (Photo 0, Movie 1, Setting 2, Files 3) starts. */
	static Intent fromMainScreen(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		mainButtons(main).getChildAt(index).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The main screen's buttons, in their layout order. */
	static ViewGroup mainButtons(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(0);
	}

	/** The host creates the view's surface and reports its size, as a window does. */
	static void createSurface(SurfaceView view, int width, int height) {
		surfaces.add(view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, width, height);
		}
	}

	static void destroySurface(SurfaceView view) {
		surfaces.remove(view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** The host destroys every surface it created, as a closing window does. */
	static void destroySurfaces() {
		while (!surfaces.isEmpty()) {
			destroySurface(surfaces.get(surfaces.size() - 1));
		}
	}

	/** JPEG bytes of a picture in one colour, as a camera would hand them over. */
	static byte[] jpeg(int width, int height, int color) {
		return jpeg(width, height, color, color);
	}

	/** JPEG bytes of a picture whose left half is one colour and right half another. */
	static byte[] jpeg(int width, int height, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(right);
		Bitmap leftHalf = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888);
		leftHalf.eraseColor(left);
		new android.graphics.Canvas(bitmap).drawBitmap(leftHalf, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
