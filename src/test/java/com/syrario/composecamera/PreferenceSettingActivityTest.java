/*
 * Tests of PreferenceSettingActivity's preference screen: the choices each list preference offers,
 * summaries taken from stored values, checkbox defaults, storing a picture size, and the alert
 * shown when no camera exists. Values written to the default preferences before open() show as
 * summaries, and a chosen picture size is read back through PhotoCameraActivity, so both screens
 * share one store. The last test removes all camera info before opening, which makes the screen
 * report the picture size as unsupported.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/**
	 * The screen is reached from main-screen index 2.
	 */
	private static PreferenceSettingActivity open() {
		return Robolectric.buildActivity(PreferenceSettingActivity.class, Device.fromMainScreen(2))
				.setup().get();
	}

	/**
	 * Builds "10", "20" up to "100": i = 0 gives "10" and i = 9 gives "100".
	 */
	private static CharSequence[] tenToHundred() {
		CharSequence[] values = new CharSequence[10];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf((i + 1) * 10);
		}
		return values;
	}

	@Test
	public void settingsListTheirChoicesAndShowStoredValues() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("jpeg_quality", "80").putString("image_mix_erase_mode", "Rect").commit();
		PreferenceSettingActivity activity = open();
		PreferenceScreen screen = activity.getPreferenceScreen();

		assertArrayEquals(new CharSequence[] {"320x240", "640x480", "800x600"},
				((ListPreference) screen.findPreference("picture_size")).getEntryValues());
		ListPreference quality = (ListPreference) screen.findPreference("jpeg_quality");
		assertArrayEquals(tenToHundred(), quality.getEntryValues());
		assertEquals("80", quality.getSummary());
		assertArrayEquals(tenToHundred(),
				((ListPreference) screen.findPreference("image_mix_transparency")).getEntryValues());
		assertArrayEquals(new CharSequence[] {"low", "high"},
				((ListPreference) screen.findPreference("image_mix_quality")).getEntryValues());
		ListPreference erase = (ListPreference) screen.findPreference("image_mix_erase_mode");
		assertArrayEquals(new CharSequence[] {"Draw", "Rect", "Circle"}, erase.getEntryValues());
		assertEquals("Rect", erase.getSummary());

		String[] checks = {"show_instruction", "image_mix_save_synth_file",
				"image_mix_preview_synth_file", "sensor_show_azimus"};
		// None of these keys is stored, so each box shows its default.
		boolean[] defaults = {true, false, true, false};
		for (int i = 0; i < checks.length; i++) {
			assertEquals(checks[i], defaults[i],
					((CheckBoxPreference) screen.findPreference(checks[i])).isChecked());
		}
	}

	@Test
	public void choosingAPictureSizeStoresItForThePhotoScreen() {
		PreferenceSettingActivity activity = open();
		PreferenceScreen screen = activity.getPreferenceScreen();
		Preference pictureSize = screen.findPreference("picture_size");
		// The preference's order is passed as its list position, which holds for picture_size on
		// this screen.
		screen.onItemClick(null, null, pictureSize.getOrder(), 0);
		// The choices dialog is laid out on the next frames; the choice then closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Item 1 is "640x480", the second of the listed picture sizes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("640x480", pictureSize.getSummary());
		// Reading it through PhotoCameraActivity shows the photo screen sees the same value.
		assertEquals("640x480", PhotoCameraActivity.getStringPreference(activity, "picture_size", ""));
	}

	@Test
	public void withoutACameraThePictureSizeIsNotSupported() {
		// With no camera info left, no camera can be found when the screen opens.
		ShadowCamera.clearCameraInfo();
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("camera not support this function", String.valueOf(shadowOf(dialog).getTitle()));
	}
}
