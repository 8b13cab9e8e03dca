/*
 * Launches the app's launcher activity under Robolectric with the device prepared by Device.setUp,
 * then reports what the user would see. Every shown, non-empty TextView in the window and in each
 * showing dialog is printed. The window is drawn into a bitmap, each showing dialog is drawn
 * centred on top of it, and the result is written to target/start.png. Device.setUp must run
 * before the activity is built so the camera and package certificate are in place when the app
 * starts.
 */
package com.syrario.composecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: Device (src/test/java) gives the device one back
 * camera and the package a signing certificate of its own (not the one the app expects). The manifest's launcher activity
 * is started, what the screen shows is printed, and the window is saved as target/start.png.
 * Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.setUp();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// get(0) takes the first activity matching MAIN/LAUNCHER for this package and throws if
		// the manifest declares none.
		ResolveInfo entry = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, entry.activityInfo.name);
		// The launcher class is loaded by reflection from the manifest entry, so this runner
		// follows whichever activity the manifest names.
		Class<? extends Activity> launcher =
				Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling the main looper runs work the activity posted during setup, such as showing
		// dialogs, before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + entry.activityInfo.name);
		View window = activity.getWindow().getDecorView();
		printTexts(window);
		// The bitmap takes the decor view's laid-out size, so it matches the window as Robolectric
		// measured it.
		Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(png);
		window.draw(canvas);
		// getShownDialogs also returns dialogs that were dismissed, so only those still showing
		// are printed and drawn.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) {
				continue;
			}
			if (dialog instanceof AlertDialog) {
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
			View dialogView = dialog.getWindow().getDecorView();
			printTexts(dialogView);
			canvas.save();
			// Centres the dialog on the image: a 200-pixel-wide dialog on a 320-pixel window is
			// shifted right by (320 - 200) / 2 = 60.
			canvas.translate((png.getWidth() - dialogView.getWidth()) / 2f,
					(png.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			// restore undoes the translate, so the next dialog is centred from the window's origin
			// again.
			canvas.restore();
		}
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Saved " + out.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first, in child order. A TextView is printed only if it is shown
	 * and its text is not empty, and Buttons are tagged separately because Button extends
	 * TextView.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			String kind = view instanceof android.widget.Button ? "Button" : "Text";
			System.out.println("  " + kind + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
