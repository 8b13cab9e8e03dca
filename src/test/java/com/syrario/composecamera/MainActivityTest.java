/*
 * Launches MainActivity through its manifest launcher entry and checks what the main screen does.
 * It checks the buttons and the screens or intents they start, the settings menu, the ads toast
 * and log, and the two blocking alerts. Device.setUp runs before each test and gives the package a
 * certificate other than the one the app expects. That makes the "invalid apk" alert appear on
 * every launch, and a test can also change the requested permissions before launching.
 */
package com.syrario.composecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/**
	 * Asserts that exactly one launcher activity exists and that it is MainActivity before
	 * building it with the same intent.
	 */
	private static MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		assertEquals(1, found.size());
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Collects the showing AlertDialogs whose message equals the given text; String.valueOf turns
	 * a missing message into "null" so the comparison never fails on null.
	 */
	private static List<AlertDialog> alerts(String message) {
		List<AlertDialog> result = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				result.add((AlertDialog) dialog);
			}
		}
		return result;
	}

	@Test
	public void launcherEntryStartsMainScreenWithItsButtons() {
		MainActivity activity = launch();
		ViewGroup buttons = Device.mainButtons(activity);
		String[] expected = {"Photo", "Movie", "Setting", "Files", "Share the app", "More apps"};
		assertEquals(expected.length, buttons.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Button) buttons.getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void startChecksShowInvalidApkWhoseFinishClosesTheApp() {
		MainActivity activity = launch();
		List<AlertDialog> invalid = alerts("invalid apk");
		assertEquals(1, invalid.size());
		assertEquals("Alert!", String.valueOf(shadowOf(invalid.get(0)).getTitle()));
		// The alert cannot be cancelled, so its positive button is the only way out.
		assertFalse(shadowOf(invalid.get(0)).isCancelable());
		// The manifest requests INTERNET and ACCESS_NETWORK_STATE, so no tampering is reported.
		assertTrue(alerts("apk data tampered.").isEmpty());

		// Finishing is posted, so the main looper is idled before isFinishing is checked.
		invalid.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingNetworkPermissionShowsTamperedDialogWhoseFinishCloses() {
		PackageInfo packageInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// Dropping ACCESS_NETWORK_STATE from the requested permissions is enough to bring up the
		// tampered alert.
		packageInfo.requestedPermissions = new String[] {"android.permission.CAMERA",
				"android.permission.INTERNET"};
		MainActivity activity = launch();

		List<AlertDialog> tampered = alerts("apk data tampered.");
		assertEquals(1, tampered.size());
		assertFalse(shadowOf(tampered.get(0)).isCancelable());
		tampered.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsLoadWithToastAndTheLoadedInterstitialIsShown() {
		launch();
		assertEquals("loading ads...", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("Ads");
		assertEquals(1, shown.size());
		// Exactly one log line under tag "Ads" has to name the ad unit id, which shows the loaded
		// interstitial was shown once.
		assertTrue(shown.get(0).msg.contains(MainActivity.adUnitId));
	}

	@Test
	public void buttonsAndMenuStartTheirScreensAndShares() {
		MainActivity activity = launch();
		ViewGroup buttons = Device.mainButtons(activity);
		// Buttons 0 to 3 start these screens, in this order.
		Class<?>[] screens = {PhotoCameraActivity.class, VideoRecActivity.class,
				PreferenceSettingActivity.class, PictureSelectActivity.class};
		for (int i = 0; i < screens.length; i++) {
			buttons.getChildAt(i).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// Button 4 shares the tell-a-friend text as text/plain; button 5 opens a VIEW intent that
		// has to carry a URI.
		buttons.getChildAt(4).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.message_tell_a_friend),
				share.getStringExtra(Intent.EXTRA_TEXT));

		buttons.getChildAt(5).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertNotNull(store.getData());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PreferenceSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
