/*
 * Tests of VideoRecActivity, whose capture button starts and stops a MediaRecorder on the
 * activity's camera, whose pause and resume release and reopen that camera, and whose first
 * effects button applies a colour effect. BusyRecorder can fail one prepare on demand. setUp
 * registers a high-quality profile for camera 0 and builds the activity to resumed before each
 * test, so every test starts stopped with a camera open. A failed start, through an unwritable
 * folder or a failed prepare, must leave the recorder null and recording false, so the next press
 * starts fresh.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, VideoRecActivityTest.BusyRecorder.class})
public class VideoRecActivityTest {

	/** The host's part: a recorder that can be made to fail its next prepare, as a busy device's does. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		/**
		 * Static and reset in setUp; when set, the next prepare fails.
		 */
		static boolean busy;

		@Implementation
		@Override
		protected void prepare() {
			if (busy) {
				// Clearing the flag before throwing makes the failure one-shot, so the following
				// press succeeds.
				busy = false;
				throw new IllegalStateException("recorder busy");
			}
			super.prepare();
		}
	}

	private ActivityController<VideoRecActivity> controller;

	@Before
	public void setUp() {
		Device.setUp();
		BusyRecorder.busy = false;
		// A 1920x1080 profile at 24 frames per second; the recording test expects those values on
		// the recorder.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2,
						12000000, 24, 1920, 1080, 3, 96000, 48000, 2));
		controller = Robolectric.buildActivity(VideoRecActivity.class, Device.fromMainScreen(1))
				.setup();
	}

	@Test
	public void recordButtonStartsThenStopsRecording() {
		VideoRecActivity activity = controller.get();
		activity.findViewById(R.id.button_capture).performClick();
		assertTrue(activity.recording);
		ShadowMediaRecorder recorder = Shadow.extract(activity.recorder);
		// The recorder records from the activity's own camera, with camcorder audio and camera
		// video.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(activity.camera, recorder.getCamera());
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder.getAudioSource());
		assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
		assertEquals(24, recorder.getVideoFrameRate());
		assertEquals(1920, recorder.getVideoWidth());
		String movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
				+ "/ComposeCamera/";
		assertTrue(recorder.getOutputPath(),
				recorder.getOutputPath().matches(movies + "VID_\\d{8}_\\d{6}\\.mp4"));
		ShadowCamera camera = Shadow.extract(activity.camera);
		// The camera is unlocked while recording so the recorder can use it.
		assertFalse(camera.isLocked());

		activity.findViewById(R.id.button_capture).performClick();
		assertFalse(activity.recording);
		// The second press stops, releases and drops the recorder.
		assertNull(activity.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void failedPrepareLeavesItStoppedAndTheNextPressTriesAgain() throws IOException {
		VideoRecActivity activity = controller.get();
		// A link to itself where the app's folder belongs: no folder and no output file can be made.
		Path folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
				.toPath().resolve("ComposeCamera");
		Files.createSymbolicLink(folder, folder.getFileName());
		activity.findViewById(R.id.button_capture).performClick();
		assertFalse(activity.recording);
		assertNull(activity.recorder);
		// Removing the link lets the folder be made on later presses.
		Files.delete(folder);

		// Now the folder can be made, but prepare fails once; the press after succeeds.
		BusyRecorder.busy = true;
		activity.findViewById(R.id.button_capture).performClick();
		assertFalse(activity.recording);
		assertNull(activity.recorder);
		activity.findViewById(R.id.button_capture).performClick();
		assertTrue(activity.recording);
	}

	@Test
	public void pauseReleasesRecorderAndCameraAndResumeOpensItAgain() {
		VideoRecActivity activity = controller.get();
		activity.findViewById(R.id.button_capture).performClick();
		Camera camera = activity.camera;
		// Pausing mid-recording releases the recorder and the camera and clears both fields.
		controller.pause();
		assertNull(activity.recorder);
		assertNull(activity.camera);
		assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());

		controller.resume();
		ShadowCamera reopened = Shadow.extract(activity.camera);
		assertFalse(reopened.isReleased());
		ViewGroup previewLayout = (ViewGroup) activity.findViewById(R.id.camera_preview);
		SurfaceView preview = (SurfaceView) previewLayout.getChildAt(0);
		// The reopened camera gets its preview display only once the new surface is created.
		Device.createSurface(preview, 320, 240);
		assertEquals(preview.getHolder(), reopened.getPreviewDisplay());
		activity.findViewById(R.id.button_capture).performClick();
		assertTrue(activity.recording);
		// The new recording is bound to the reopened camera, not the released one.
		assertEquals(activity.camera,
				((ShadowMediaRecorder) Shadow.extract(activity.recorder)).getCamera());
	}

	@Test
	public void withoutACameraTheScreenCloses() {
		DeviceCamera.busy = true;
		// Built without the main-screen intent; the busy camera alone makes it finish.
		assertTrue(Robolectric.buildActivity(VideoRecActivity.class).setup().get().isFinishing());

		// Another app took the camera while the screen was away.
		VideoRecActivity activity = controller.get();
		controller.pause();
		// Resume reopens the camera, and with it busy the activity finishes.
		controller.resume();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void colourEffectButtonAppliesTheFirstEffectAndSizesThePreview() {
		VideoRecActivity activity = controller.get();
		activity.camera.getParameters().set("effect-values", "sepia,mono");
		activity.camera.getParameters().set("picture-size-values", "800x600");
		Camera.Size picture = activity.camera.getParameters().getPictureSize();
		ViewGroup effects = (ViewGroup) activity.findViewById(R.id.sensors_data_layout);
		// The first child of the effects row applies the first listed effect, "sepia", and shows
		// its name as a toast.
		effects.getChildAt(0).performClick();
		Camera.Parameters parameters = activity.camera.getParameters();
		assertEquals("sepia", parameters.getColorEffect());
		// No preview size has the 320x470 display's ratio: the nearest height, 480, is taken.
		assertEquals(640, parameters.getPreviewSize().width);
		assertEquals(480, parameters.getPreviewSize().height);
		// 640x480 is no picture size that this camera lists, so the picture size stays.
		assertEquals(picture, parameters.getPictureSize());
		assertEquals("sepia", ShadowToast.getTextOfLatestToast());
	}
}
