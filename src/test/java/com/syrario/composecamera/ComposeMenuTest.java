/*
 * Drives PhotoCameraActivity's compose menu: each grid position opens an alert list, and choosing
 * an item toggles an overlay. The overlays covered are the mix image, the Fibonacci spiral, the
 * sensor level and compass, and grid lines. Each test opens the activity with fake surfaces,
 * chooses items through the same helpers, then checks visibility, static ImageMixSurfaceView state
 * and drawn pixels. The camera is DeviceCamera, so a capture saves whatever JPEG the test sets.
 * Surfaces are destroyed after every test because the mix view keeps its image state in static
 * fields.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeMenuTest {
	/**
	 * Default shared preferences of the app, written with commit so values are in place before the
	 * activity reads them.
	 */
	private SharedPreferences prefs;
	private PhotoCameraActivity activity;
	/**
	 * Path of a 640x480 JPEG whose left half is red and right half green; a pixel's colour shows
	 * which half landed there.
	 */
	private String redGreen;

	@Before
	public void setUp() throws IOException {
		Device.setUp();
		// Null makes the camera fall back to ShadowCamera's empty JPEG until a test sets bytes.
		DeviceCamera.jpeg = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "earlier.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Device.jpeg(640, 480, Color.RED, Color.GREEN));
		}
		redGreen = file.getPath();
		// picture_size 320x240 gives the camera's picture size, and last_picture points at the
		// red/green file so "stored picture" has something to load.
		prefs.edit().putString("picture_size", "320x240").putString("last_picture", redGreen)
				.commit();
	}

	@After
	public void tearDown() {
		// Destroying the mix view's surface also resets its static image state.
		Device.destroySurfaces();
	}

	/**
	 * Starts the activity with the intent the main screen's Photo button sends. The camera surface
	 * is then given 320x240 and the mix view 320x470, as a window would report them.
	 */
	private void open() {
		activity = Robolectric
				.buildActivity(PhotoCameraActivity.class, Device.fromMainScreen(0)).setup().get();
		Device.createSurface(activity.cameraSurfaceView, 320, 240);
		Device.createSurface(activity.imageMixView, 320, 470);
	}

	/**
	 * Clicks the compose grid cell at position and returns the newest alert dialog, which is the
	 * list that cell opened.
	 */
	private AlertDialog compose(int position) {
		shadowOf((GridView) activity.findViewById(R.id.compose_menu_gridview))
				.performItemClick(position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int position, int item) {
		shadowOf(compose(position)).clickOnItem(item);
	}

	/**
	 * Event down time and event time are both time; the event is sent straight to onTouchEvent and
	 * recycled afterwards.
	 */
	private void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * Two taps 100 ms apart at the same point, with y fixed at 100, which the view treats as a
	 * double tap.
	 */
	private void doubleTap(View view, long time, float x) {
		touch(view, time, MotionEvent.ACTION_DOWN, x, 100);
		touch(view, time + 10, MotionEvent.ACTION_UP, x, 100);
		touch(view, time + 100, MotionEvent.ACTION_DOWN, x, 100);
		touch(view, time + 110, MotionEvent.ACTION_UP, x, 100);
	}

	/**
	 * Always 320x240, whatever the view's own size, so bitmaps from different views compare pixel
	 * for pixel.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Loose thresholds absorb JPEG artefacts and the overlay's partial transparency.
	 */
	private static boolean reddish(int color) {
		return Color.red(color) > 60 && Color.green(color) < 40;
	}

	private static boolean greenish(int color) {
		return Color.green(color) > 60 && Color.red(color) < 40;
	}

	private File capture() throws InterruptedException {
		Thread.sleep(5);
		// The shutter button triggers the capture; last_picture then has to name a file ending in
		// _synth.jpg, showing that a composite was saved and recorded.
		activity.findViewById(R.id.Button_rec).performClick();
		String shown = prefs.getString("last_picture", "");
		assertTrue(shown, shown.endsWith("_synth.jpg"));
		return new File(shown);
	}

	@Test
	public void storedPicturesLoadIntoTheMixViewWithInstructions() throws IOException {
		open();
		// Item 1 loads last_picture. The 640-wide image is fitted to 320 pixels, so x 80 falls in
		// the red half and x 240 in the green half.
		choose(0, 1);
		assertEquals(View.VISIBLE, activity.imageMixView.getVisibility());
		Bitmap mix = ImageMixSurfaceView.getMixBitmap();
		assertEquals(320, mix.getWidth());
		assertTrue(reddish(mix.getPixel(80, 120)));
		assertTrue(greenish(mix.getPixel(240, 120)));
		// Half transparent: "image_mix_transparency" defaults to 50.
		assertTrue(Color.alpha(mix.getPixel(80, 120)) < 200);
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		assertNotNull(instructions.findViewById(R.id.CustomToastImageView));
		// The instructions dialog reuses the Button_share id for its closing button.
		instructions.findViewById(R.id.Button_share).performClick();
		assertFalse(instructions.isShowing());

		// With show_instruction off no new dialog appears, so the latest dialog is still the one
		// closed above; item 2 loads last_selected_picture into a new bitmap.
		prefs.edit().putBoolean("show_instruction", false)
				.putString("last_selected_picture", redGreen).commit();
		choose(0, 2);
		assertEquals(View.VISIBLE, activity.imageMixView.getVisibility());
		assertNotSame(mix, ImageMixSurfaceView.getMixBitmap());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A stored picture that no longer decodes shows nothing.
		File broken = new File(redGreen + ".broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a picture".getBytes());
		}
		prefs.edit().putString("last_picture", broken.getPath()).commit();
		choose(0, 1);
		// A file that does not decode leaves the mix bitmap recycled instead of holding an image.
		assertTrue(ImageMixSurfaceView.getMixBitmap().isRecycled());
	}

	@Test
	public void selectImageStartsThePickerAndItsResultIsLoaded() {
		open();
		// Item 3 starts a picker for result and hides the mix view until a result arrives.
		choose(0, 3);
		assertEquals(View.INVISIBLE, activity.imageMixView.getVisibility());
		ShadowActivity.IntentForResult picker =
				shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, picker.requestCode);
		Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// PickedImages answers for authority "picked"; the file path travels as the URI's path
		// query parameter.
		Robolectric.setupContentProvider(PickedImages.class, "picked");
		Uri picked = Uri.parse("content://picked/images/1").buildUpon()
				.appendQueryParameter("path", redGreen).build();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertEquals(View.VISIBLE, activity.imageMixView.getVisibility());
		assertEquals(redGreen, prefs.getString("last_selected_picture", ""));
		assertTrue(reddish(ImageMixSurfaceView.getMixBitmap().getPixel(80, 120)));
	}

	@Test
	public void flipCropFrameEraseModeAndOff() {
		open();
		choose(0, 1);
		// Item 4 flips the image horizontally, so green now sits at x 80.
		choose(0, 4);
		assertTrue(greenish(ImageMixSurfaceView.getMixBitmap().getPixel(80, 120)));

		// Item 5 shows the crop frame and its own instructions dialog.
		choose(0, 5);
		assertTrue(ImageMixSurfaceView.isCropFrameShown());
		Dialog frontInstructions = ShadowDialog.getLatestDialog();
		assertTrue(frontInstructions.isShowing());
		frontInstructions.findViewById(R.id.Button_share).performClick();
		assertFalse(frontInstructions.isShowing());

		// Item 6 switches to erase mode, which hides the crop frame, and a drag then records an
		// erase path.
		choose(0, 6);
		assertFalse(ImageMixSurfaceView.isCropFrameShown());
		touch(activity.imageMixView, 0, MotionEvent.ACTION_DOWN, 10, 10);
		touch(activity.imageMixView, 10, MotionEvent.ACTION_MOVE, 60, 10);
		assertFalse(activity.imageMixView.erasePath.isEmpty());
		ImageMixSurfaceView.toggleCropFrame();
		assertTrue(ImageMixSurfaceView.isCropFrameShown());

		Bitmap mix = ImageMixSurfaceView.getMixBitmap();
		// Item 0 hides the mix view and recycles the bitmap it held.
		choose(0, 0);
		assertEquals(View.INVISIBLE, activity.imageMixView.getVisibility());
		assertTrue(mix.isRecycled());
	}

	@Test
	public void gesturesMoveAndScaleTheImageOrTheCropFrame() {
		open();
		choose(0, 1);
		View view = activity.imageMixView;
		long t = SystemClock.uptimeMillis();
		// A drag from (100,100) to (150,120) moves the image offset by (50,20).
		touch(view, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, t + 20, MotionEvent.ACTION_MOVE, 150, 120);
		touch(view, t + 40, MotionEvent.ACTION_UP, 150, 120);
		assertEquals(50, ImageMixSurfaceView.offsetX);
		assertEquals(20, ImageMixSurfaceView.offsetY);

		// A double tap at x 50 shrinks scale to 0.9; one at x 250 grows it by a tenth, 0.9 × 1.1 =
		// 0.99.
		doubleTap(view, t + 1000, 50);
		assertEquals(0.9f, ImageMixSurfaceView.scale, 0.001f);
		doubleTap(view, t + 2000, 250);
		assertEquals(0.99f, ImageMixSurfaceView.scale, 0.001f);

		// With the crop frame shown the same gestures move and size the frame, up to ratio 1.
		ImageMixSurfaceView.toggleCropFrame();
		int frameX = ImageMixSurfaceView.frameX;
		t += 3000;
		touch(view, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, t + 20, MotionEvent.ACTION_MOVE, 130, 100);
		touch(view, t + 40, MotionEvent.ACTION_UP, 130, 100);
		// With the frame shown, a 30-pixel drag moves frameX and leaves the image offset at 50.
		assertEquals(frameX + 30, ImageMixSurfaceView.frameX);
		assertEquals(50, ImageMixSurfaceView.offsetX);
		for (int i = 1; i <= 10; i++) {
			doubleTap(view, t + i * 1000, 250);
		}
		// Ten growing double taps would pass 1, but frameRatio stops at 1.0 and scale is
		// untouched.
		assertEquals(1.0f, ImageMixSurfaceView.frameRatio, 0.0f);
		assertEquals(0.99f, ImageMixSurfaceView.scale, 0.001f);
	}

	@Test
	public void eraseStrokesClearTheMaskInTheChosenMode() {
		open();
		choose(0, 1);
		choose(0, 6);
		// A stroke from (50, 50) to (150, 100), 30 pixels wide; its padded bounds are 130x80.
		String[] modes = {"Draw", "Rect", "Circle"};
		// Stroke bounds are 50..150 by 50..100. Padded by half the 30-pixel width they become
		// 35..165 by 35..115, so (37,37) lies in a padded corner that only Rect clears. (100,75)
		// is on the stroke, and (100,130) and (100,190) lie 55 and 115 below its centre.
		boolean[][] cleared = {
				// on the stroke, a corner of its padded bounds, 55 and 115 below its centre
				{true, false, false, false},
				{true, true, false, false},
				{true, false, true, false}};
		for (int m = 0; m < modes.length; m++) {
			prefs.edit().putString("image_mix_erase_mode", modes[m]).commit();
			// Reloading the image gives each mode a fresh mask.
			activity.imageMixView.loadImage(redGreen);
			touch(activity.imageMixView, 0, MotionEvent.ACTION_DOWN, 50, 50);
			touch(activity.imageMixView, 10, MotionEvent.ACTION_MOVE, 100, 75);
			touch(activity.imageMixView, 20, MotionEvent.ACTION_UP, 150, 100);
			// The mask is read only after a draw, as the stroke is applied to it while drawing.
			drawn(activity.imageMixView);
			Bitmap mask = ImageMixSurfaceView.maskBitmap;
			int[][] points = {{100, 75}, {37, 37}, {100, 130}, {100, 190}};
			for (int p = 0; p < points.length; p++) {
				assertEquals(modes[m] + " point " + p, cleared[m][p],
						Color.alpha(mask.getPixel(points[p][0], points[p][1])) == 0);
			}
		}

		// At half scale a stroke on screen lands on the mask at twice its coordinates.
		ImageMixSurfaceView.scale = 0.5f;
		// At scale 0.5 the stroke (50,50)-(100,50) maps to (100,100)-(200,100) on the mask, so
		// (150,100) is cleared and (75,50) is not.
		activity.imageMixView.loadImage(redGreen);
		touch(activity.imageMixView, 0, MotionEvent.ACTION_DOWN, 50, 50);
		touch(activity.imageMixView, 10, MotionEvent.ACTION_UP, 100, 50);
		drawn(activity.imageMixView);
		Bitmap mask = ImageMixSurfaceView.maskBitmap;
		assertEquals(0, Color.alpha(mask.getPixel(150, 100)));
		assertTrue(Color.alpha(mask.getPixel(75, 50)) > 0);
	}

	@Test
	public void applyTransformScalesAndOffsetsTheOverlay() {
		open();
		choose(0, 1);
		ImageMixSurfaceView.scale = 0.5f;
		ImageMixSurfaceView.offsetX = 160;
		// At scale 0.5 the 320-wide overlay becomes 160x120, placed from x 160. Red covers
		// 160..240, green 240..320, and everything left of x 160 or below y 120 stays transparent.
		ImageMixSurfaceView.applyTransform();
		Bitmap mix = ImageMixSurfaceView.getMixBitmap();
		assertEquals(320, mix.getWidth());
		assertEquals(0, Color.alpha(mix.getPixel(40, 60)));
		assertTrue(reddish(mix.getPixel(200, 60)));
		assertTrue(greenish(mix.getPixel(280, 60)));
		assertEquals(0, Color.alpha(mix.getPixel(200, 180)));
	}

	@Test
	public void captureWritesTheCompositeAndSharesIt() throws Exception {
		// With image_mix_save_synth_file on, a capture writes both the plain photo and the
		// _synth.jpg composite, so the folder holds 2 files.
		prefs.edit().putBoolean("image_mix_save_synth_file", true).commit();
		open();
		choose(0, 1);
		DeviceCamera.jpeg = Device.jpeg(320, 240, Color.BLUE);
		File synth = capture();
		File[] photos = synth.getParentFile().listFiles();
		assertEquals(2, photos.length);
		assertTrue(new File(synth.getPath().replace("_synth.jpg", ".jpg")).exists());

		Bitmap composite = BitmapFactory.decodeFile(synth.getPath());
		assertEquals(320, composite.getWidth());
		int left = composite.getPixel(80, 120);
		int right = composite.getPixel(240, 120);
		// The blue photo is blended with the half-transparent overlay: left becomes red plus blue,
		// right green plus blue.
		assertTrue(Color.red(left) > 60 && Color.blue(left) > 60 && Color.green(left) < 40);
		assertTrue(Color.green(right) > 60 && Color.blue(right) > 60 && Color.red(right) < 40);

		ShadowDialog.getLatestDialog().findViewById(R.id.Button_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The result dialog's share button sends the composite's file URI.
		assertEquals(Uri.fromFile(synth), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The front camera's composite keeps the photo and mirrors the overlay.
		prefs.edit().putString("camera_direction", "front").commit();
		Bitmap front = BitmapFactory.decodeFile(capture().getPath());
		assertTrue(Color.green(front.getPixel(80, 120)) > 60);
		assertTrue(Color.red(front.getPixel(240, 120)) > 60);
	}

	@Test
	public void captureWithCropFramePlacesThePhotoInTheFrame() throws Exception {
		prefs.edit().putBoolean("image_mix_save_synth_file", true).commit();
		open();
		choose(0, 1);
		choose(0, 5);
		// The frame starts at (160,0) with ratio 0.5. Inside it at (240,60) the photo shows almost
		// pure blue; outside it at (80,180) the red overlay shows without blue.
		ImageMixSurfaceView.frameX = 160;
		ImageMixSurfaceView.frameY = 0;
		ImageMixSurfaceView.frameRatio = 0.5f;
		DeviceCamera.jpeg = Device.jpeg(320, 240, Color.BLUE);
		Bitmap composite = BitmapFactory.decodeFile(capture().getPath());
		int inFrame = composite.getPixel(240, 60);
		assertTrue(Color.blue(inFrame) > 200 && Color.red(inFrame) < 40);
		int outside = composite.getPixel(80, 180);
		assertTrue(Color.red(outside) > 60 && Color.blue(outside) < 40);
	}

	/**
	 * Equal to a new transparent 320x240 bitmap means nothing was drawn.
	 */
	private static boolean blank(Bitmap bitmap) {
		return bitmap.sameAs(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void fibonacciPatternsDrawTheSpiralPlainAndMirrored() {
		open();
		// Grid cell 1 is the Fibonacci menu: items 1 and 2 draw the spiral plain and mirrored, and
		// item 0 hides it.
		choose(1, 1);
		assertEquals(View.VISIBLE, activity.fibonacciView.getVisibility());
		Device.createSurface(activity.fibonacciView, 320, 240);
		Bitmap plain = drawn(activity.fibonacciView);
		choose(1, 2);
		Bitmap mirrored = drawn(activity.fibonacciView);
		// The second square lies along the top in pattern 1, along the bottom in pattern 2.
		assertTrue(Color.alpha(plain.getPixel(258, 144)) > 0);
		assertEquals(0, Color.alpha(plain.getPixel(258, 95)));
		assertTrue(Color.alpha(mirrored.getPixel(258, 95)) > 0);
		assertEquals(0, Color.alpha(mirrored.getPixel(258, 144)));

		choose(1, 0);
		assertEquals(View.INVISIBLE, activity.fibonacciView.getVisibility());
		assertTrue(blank(drawn(activity.fibonacciView)));
	}

	@Test
	public void sensorsOverlayDrawsTheLevelAndCompassFromSensorEvents() {
		// Sensors are added before open so the activity finds both when it registers its
		// listeners.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		open();
		assertTrue(blank(drawn(activity.sensorView)));
		// Cell 2 opens no list to choose from; each click toggles the sensor overlay.
		compose(2);
		assertEquals(View.VISIBLE, activity.sensorView.getVisibility());

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {9.8f, 0f, 0.5f})
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnetometer).setValues(new float[] {0f, 20f, -40f})
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		Bitmap level = drawn(activity.sensorView);
		assertFalse(blank(level));
		// sensor_show_azimus is read when drawing, so the same sensor values now add the cyan
		// compass at (160,25).
		prefs.edit().putBoolean("sensor_show_azimus", true).commit();
		Bitmap compass = drawn(activity.sensorView);
		assertEquals(0, Color.alpha(level.getPixel(160, 25)));
		assertEquals(Color.CYAN, compass.getPixel(160, 25));

		compose(2);
		assertEquals(View.INVISIBLE, activity.sensorView.getVisibility());
		assertTrue(blank(drawn(activity.sensorView)));
	}

	@Test
	public void gridTypesEachDrawTheirLinesAndOffHidesThem() {
		open();
		List<Bitmap> grids = new ArrayList<>();
		// Grid cell 3: types 1 to 7 each draw something, and no two drawings are equal.
		for (int type = 1; type <= 7; type++) {
			choose(3, type);
			assertEquals(View.VISIBLE, activity.gridView.getVisibility());
			Bitmap grid = drawn(activity.gridView);
			assertFalse(blank(grid));
			for (Bitmap other : grids) {
				assertFalse("type " + type, grid.sameAs(other));
			}
			grids.add(grid);
		}
		choose(3, 0);
		assertEquals(View.INVISIBLE, activity.gridView.getVisibility());
		assertTrue(blank(drawn(activity.gridView)));
	}
}
