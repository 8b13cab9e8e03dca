/*
 * Tests of PictureSelectActivity, which scans DCIM/PoseCam and its subfolders for pictures behind
 * a progress dialog and lists them with a path, a size and a thumbnail. setUp makes AsyncTask work
 * run on the calling thread, so the scan finishes inside setup(). open() checks the progress
 * message, then idles the main looper so the posted result fills the list and the dialog closes.
 * write() must run before open(), as the folder is read only then.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectActivityTest {
	private File poseCam;

	@Before
	public void setUp() {
		Device.setUp();
		// Running each background task inline removes threads from the test, and the result still
		// posts to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		poseCam = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"PoseCam");
	}

	private void write(String name, byte[] data) throws IOException {
		File file = new File(poseCam, name);
		// mkdirs creates PoseCam and any subfolder named in the path, such as "trip".
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	private PictureSelectActivity open() {
		PictureSelectActivity activity = Robolectric
				.buildActivity(PictureSelectActivity.class, Device.fromMainScreen(3)).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getText(R.string.message_getting_local_file_list),
				shadowOf(progress).getMessage());
		// Idling delivers the scan's posted result; only then is the list filled and the progress
		// dialog dismissed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		return activity;
	}

	private static List<String> listed(PictureSelectActivity activity) {
		List<String> paths = new ArrayList<>();
		ListAdapter adapter = activity.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is an ImageItem, whose filePath is the listed full path.
			paths.add(((ImageItem) adapter.getItem(i)).filePath);
		}
		return paths;
	}

	@Test
	public void picturesInPoseCamAndItsFoldersAreListedWithThumbnailAndSize() throws IOException {
		write("one.jpg", Device.jpeg(640, 480, Color.RED));
		write("trip/two.jpg", Device.jpeg(300, 200, Color.BLUE));
		// broken.jpg has the right extension but cannot be decoded, while notes.txt decodes but
		// has another extension; neither is listed, leaving 2.
		write("broken.jpg", "not a picture".getBytes());
		write("notes.txt", Device.jpeg(64, 48, Color.RED));
		PictureSelectActivity activity = open();

		List<String> paths = listed(activity);
		assertEquals(2, paths.size());
		assertTrue(paths.contains(poseCam + "/one.jpg"));
		assertTrue(paths.contains(poseCam + "/trip/two.jpg"));

		int one = paths.indexOf(poseCam + "/one.jpg");
		View row = activity.listView.getAdapter().getView(one, null, activity.listView);
		assertEquals(poseCam + "/one.jpg",
				((TextView) row.findViewById(R.id.video_file_path)).getText().toString());
		// The size column shows the picture's dimensions, not its byte count.
		assertEquals("640x480",
				((TextView) row.findViewById(R.id.video_file_size)).getText().toString());
		// A square thumbnail, 0.382 of the smaller side of the 320x470 display.
		BitmapDrawable thumbnail = (BitmapDrawable)
				((ImageView) row.findViewById(R.id.thumbnail_image)).getDrawable();
		// 0.382 of 320 is 122.24, which ends up as 122 pixels on each side.
		assertEquals(122, thumbnail.getBitmap().getWidth());
		assertEquals(122, thumbnail.getBitmap().getHeight());
	}

	@Test
	public void tappedPictureIsPreviewedAndShared() throws IOException {
		write("one.jpg", Device.jpeg(64, 48, Color.RED));
		PictureSelectActivity activity = open();
		// Position 0 is the only picture written, so the preview must show it.
		activity.listView.performItemClick(null, 0, 0);

		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		ImageView image = (ImageView) preview.findViewById(R.id.CustomToastImageView);
		assertTrue(image.getDrawable() != null);
		preview.findViewById(R.id.Button_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(new File(poseCam, "one.jpg")),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void missingFolderListsNothingAndMenuOpensSettings() {
		// No file was written, so the folder is absent and the list is empty rather than failing.
		PictureSelectActivity activity = open();
		assertTrue(listed(activity).isEmpty());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PreferenceSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
