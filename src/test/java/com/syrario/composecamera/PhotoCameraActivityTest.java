/*
 * Robolectric tests that drive PhotoCameraActivity through its shutter, settings grid, zoom and
 * display buttons, then check the camera parameters, labels, saved files and preferences left
 * behind. Each test starts from setUp and usually from open(), which builds the activity and then
 * creates its preview surface at 320x240. The preview is fitted and started only once that surface
 * exists. Tests that edit the static PhotoCameraActivity.parameters create the surface again so
 * the new values are read. photos() counts what captures wrote to DCIM/PoseCam, and
 * chooseSetting() opens one setting's dialog from the grid.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * DeviceCamera takes the place of the camera for every test here; NATIVE graphics gives real
 * bitmaps, so picture bytes and sizes are real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCameraActivityTest {
	/**
	 * The application's default preferences, which the activity reads when it opens; values must
	 * be committed before open() to be applied.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.setUp();
		// jpeg is static, so clearing it keeps one test's picture bytes from reaching the next.
		DeviceCamera.jpeg = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private PhotoCameraActivity open() {
		// setup() runs create, start and resume, all before any preview surface exists.
		PhotoCameraActivity activity = Robolectric
				.buildActivity(PhotoCameraActivity.class, Device.fromMainScreen(0)).setup().get();
		Device.createSurface(activity.cameraSurfaceView, 320, 240);
		return activity;
	}

	private static File[] photos() {
		File[] files = new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DCIM), "PoseCam").listFiles();
		// listFiles gives null while the folder does not exist yet, as before the first capture,
		// so callers get a count of 0 instead.
		return files == null ? new File[0] : files;
	}

	private static AlertDialog chooseSetting(PhotoCameraActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.camera_menu_gridview);
		// Grid positions 0 to 7 open scene, white balance, focus, colour, flash, antibanding, ISO
		// and EV, in the order the tests below use them.
		shadowOf(grid).performItemClick(position);
		// The latest alert dialog is the one this click just opened; callers read its items or its
		// title.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void previewIsFittedAndStoredSettingsAreApplied() {
		// All values are stored as strings, the numbers included, and commit() writes them
		// synchronously before open().
		prefs.edit().putString("picture_size", "640x480").putString("jpeg_quality", "80")
				.putString("color_effect", "sepia").putString("flash_mode", "on")
				.putString("white_balance", "daylight").putString("exposure", "1").commit();
		PhotoCameraActivity activity = open();

		View parent = (View) activity.cameraSurfaceView.getParent();
		// A 640x480 picture fitted into the 320x470 display.
		assertEquals(320, parent.getLayoutParams().width);
		assertEquals(240, parent.getLayoutParams().height);
		assertEquals(320, PhotoCameraActivity.getPreviewWidth());
		assertEquals(240, PhotoCameraActivity.getPreviewHeight());

		Camera.Parameters parameters = activity.camera.getParameters();
		assertEquals(640, parameters.getPictureSize().width);
		assertEquals(80, parameters.getJpegQuality());
		assertEquals("sepia", parameters.getColorEffect());
		assertEquals("on", parameters.getFlashMode());
		assertEquals("daylight", parameters.getWhiteBalance());
		// EV 1 at a step of 0.5 is compensation index 2.
		assertEquals(2, parameters.getExposureCompensation());
		// Labels set at start have one space after the colon; labels set from a dialog have two,
		// as checked further down.
		assertEquals("Color: sepia", activity.colorTextView.getText().toString());
		assertEquals("Flash: on", activity.flashTextView.getText().toString());
		assertEquals("EV: 1", activity.evTextView.getText().toString());
		// With no scene mode stored, the label shows "---".
		assertEquals("Scene: ---", activity.sceneTextView.getText().toString());
		assertTrue(shadowOf(activity.camera).isPreviewing());
	}

	@Test
	public void withoutACameraTheScreenCloses() {
		// busy is static on DeviceCamera; while set, opening the camera fails and the activity
		// finishes during setup.
		DeviceCamera.busy = true;
		assertTrue(Robolectric.buildActivity(PhotoCameraActivity.class, Device.fromMainScreen(0))
				.setup().get().isFinishing());

		// Another app took the camera while the screen was away.
		DeviceCamera.busy = false;
		PhotoCameraActivity activity = open();
		Device.destroySurface(activity.cameraSurfaceView);
		// Creating the surface again after destroying it makes the activity reopen the camera, and
		// with the camera busy that reopening finishes it.
		DeviceCamera.busy = true;
		Device.createSurface(activity.cameraSurfaceView, 320, 240);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previewSizeKeepsThePictureRatioOrElseTheNearestHeight() {
		prefs.edit().putString("picture_size", "4000x3000").commit();
		PhotoCameraActivity activity = open();
		// Picture 4000x3000 is 4:3; 1440x1080 and 640x480 both share that ratio, and 1440x1080 is
		// the one expected.
		PhotoCameraActivity.parameters.set("preview-size-values", "1920x1080,1440x1080,640x480");
		Device.createSurface(activity.cameraSurfaceView, 320, 240);
		assertEquals(1440, activity.camera.getParameters().getPreviewSize().width);

		// None of these sizes is 4:3, so the choice falls to height; the expected 720x1280 has the
		// greatest height of the three.
		PhotoCameraActivity.parameters.set("preview-size-values", "1920x1080,800x800,720x1280");
		Device.createSurface(activity.cameraSurfaceView, 320, 240);
		assertEquals(720, activity.camera.getParameters().getPreviewSize().width);
	}

	@Test
	public void captureSavesSharesAndRemembersThePhoto() throws Exception {
		PhotoCameraActivity activity = open();
		// The bytes set here are what the camera hands over as the picture, and the test compares
		// the saved file against them.
		DeviceCamera.jpeg = Device.jpeg(64, 48, Color.RED);
		activity.findViewById(R.id.Button_rec).performClick();

		File[] saved = photos();
		assertEquals(1, saved.length);
		// The file name is 17 digits and ".jpg".
		assertTrue(saved[0].getName().matches("\\d{17}\\.jpg"));
		assertArrayEquals(DeviceCamera.jpeg, Files.readAllBytes(saved[0].toPath()));
		// The saved path is passed to the media scanner and stored as "last_picture".
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].toString()));
		assertEquals(saved[0].toString(), prefs.getString("last_picture", ""));
		// After the capture the busy flag is cleared and the preview runs again, so the shutter is
		// usable at once.
		assertFalse(activity.busy);
		assertTrue(shadowOf(activity.camera).isPreviewing());

		// The dialog shown after a capture previews that photo; its share button sends the file's
		// URI.
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.Button_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(saved[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The next press shoots again.
		Thread.sleep(5);
		activity.findViewById(R.id.Button_rec).performClick();
		assertEquals(2, photos().length);
	}

	@Test
	public void captureWithAutoFocusWaitsForFocusAndPressesWhileBusyAreDropped() {
		// With focus mode "auto" the shutter first asks for autofocus, and nothing is saved until
		// the callback comes.
		prefs.edit().putString("focus_mode", "auto").commit();
		PhotoCameraActivity activity = open();
		activity.findViewById(R.id.Button_rec).performClick();
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertEquals(0, photos().length);
		// A successful focus callback is what triggers the capture, so the count goes from 0 to 1
		// here.
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		assertEquals(1, photos().length);

		// With busy set, takePicture() returns without shooting and the count stays at 1.
		activity.busy = true;
		activity.takePicture();
		assertEquals(1, photos().length);
	}

	@Test
	public void eachSettingListsWhatTheCameraSupportsAndAppliesTheChoice() {
		PhotoCameraActivity activity = open();
		// Row i holds the value to pick, the label expected afterwards and the preference key; it
		// matches grid position i and labels[i].
		String[][] choices = {
				{"night", "Scene:  night", "scene_mode"},
				{"daylight", "WB:  daylight", "white_balance"},
				{"auto", "Focus:  auto", "focus_mode"},
				{"mono", "Color:  mono", "color_effect"},
				{"off", "Flash:  off", "flash_mode"},
				{"50hz", "Antbnd:  50hz", "anti_binding"},
				{"400", "ISO:  400", "iso"}};
		android.widget.TextView[] labels = {activity.sceneTextView, activity.whiteBalanceTextView,
				activity.focusTextView, activity.colorTextView, activity.flashTextView,
				activity.antibandingTextView, activity.isoTextView};
		for (int i = 0; i < choices.length; i++) {
			AlertDialog dialog = chooseSetting(activity, i);
			// The value is looked up by text because the item order depends on what the camera
			// lists; the assertion message names the missing value.
			int index = java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(choices[i][0]);
			assertTrue(choices[i][0], index >= 0);
			shadowOf(dialog).clickOnItem(index);
			assertEquals(choices[i][1], labels[i].getText().toString());
			assertEquals(choices[i][0], prefs.getString(choices[i][2], ""));
		}
		// Focus and flash are not read back from parameters; focus "auto" shows instead as
		// autoFocusEnabled.
		Camera.Parameters parameters = activity.camera.getParameters();
		assertEquals("night", parameters.getSceneMode());
		assertEquals("daylight", parameters.getWhiteBalance());
		assertEquals("mono", parameters.getColorEffect());
		assertEquals("50hz", parameters.getAntibanding());
		assertEquals("400", parameters.get("iso"));
		assertTrue(activity.autoFocusEnabled);

		// EV: -6..6 at a step of 0.5 are the whole values -3..3; 1.0 is index 2.
		AlertDialog ev = chooseSetting(activity, 7);
		assertArrayEquals(new CharSequence[] {"-3.0", "-2.0", "-1.0", "0.0", "1.0", "2.0", "3.0"},
				shadowOf(ev).getItems());
		// Item 4 is "1.0"; the label shows the whole value 1, while the camera holds index 2.
		shadowOf(ev).clickOnItem(4);
		assertEquals(2, activity.camera.getParameters().getExposureCompensation());
		assertEquals("EV:  1", activity.evTextView.getText().toString());
	}

	@Test
	public void unsupportedSettingsSaySo() {
		PhotoCameraActivity activity = open();
		// Without scene and ISO lists, positions 0 and 6 have nothing to offer; a range of 0 to 0
		// does the same for EV at position 7.
		PhotoCameraActivity.parameters.remove("scene-mode-values");
		PhotoCameraActivity.parameters.remove("iso-values");
		PhotoCameraActivity.parameters.set("min-exposure-compensation", "0");
		PhotoCameraActivity.parameters.set("max-exposure-compensation", "0");
		for (int position : new int[] {0, 6, 7}) {
			AlertDialog dialog = chooseSetting(activity, position);
			assertEquals("camera not support this function",
					String.valueOf(shadowOf(dialog).getTitle()));
		}
	}

	@Test
	public void zoomButtonTogglesTheBarAndReleasingItZooms() {
		PhotoCameraActivity activity = open();
		LinearLayout controls = (LinearLayout) activity.findViewById(R.id.linearlayout_controls_menu);
		// The zoom button is the third child of the controls row.
		ImageButton zoomButton = (ImageButton) controls.getChildAt(2);
		assertEquals(View.INVISIBLE, activity.zoomControlView.getVisibility());
		zoomButton.performClick();
		assertEquals(View.VISIBLE, activity.zoomControlView.getVisibility());
		zoomButton.performClick();
		assertEquals(View.INVISIBLE, activity.zoomControlView.getVisibility());

		SeekBar bar = activity.zoomSeekBar;
		assertEquals(26, bar.getMax());
		bar.setProgress(10);
		// setProgress() alone does not apply the zoom; the new value reaches the camera only when
		// tracking stops, so the listener is called directly.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(10, activity.camera.getParameters().getZoom());
	}

	@Test
	public void displayButtonCyclesMenusAndParameterPanel() {
		PhotoCameraActivity activity = open();
		View[] views = {activity.linearlayoutCameraMenu, activity.linearlayoutComposeMenu,
				activity.cameraParameterLayout};
		// Row n is the visibility after n presses: menus shown, then the parameter panel added,
		// then all hidden, then back to the first state, a cycle of three.
		int[][] expected = {
				{View.VISIBLE, View.VISIBLE, View.INVISIBLE},
				{View.VISIBLE, View.VISIBLE, View.VISIBLE},
				{View.INVISIBLE, View.INVISIBLE, View.INVISIBLE},
				{View.VISIBLE, View.VISIBLE, View.INVISIBLE}};
		for (int press = 0; press < expected.length; press++) {
			// Press 0 checks the state right after opening, without a click.
			if (press > 0) {
				activity.findViewById(R.id.Button_disp).performClick();
			}
			for (int v = 0; v < views.length; v++) {
				assertEquals("press " + press + " view " + v, expected[press][v],
						views[v].getVisibility());
			}
		}
	}
}
