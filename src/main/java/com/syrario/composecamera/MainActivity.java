/*
 * Shows the start screen, checks the app's own signing certificates and requested permissions, and
 * sets up an interstitial ad object on devices newer than Froyo. A certificate mismatch or a
 * missing permission each shows a non-cancelable dialog. Their Finish buttons are handled by
 * MainDialogOkListener and MainDialogCancelListener, and onDialogDismissed finishes a given
 * MainActivity. Click handlers named in the layout open the photo, video, settings and
 * picture-selection screens, share a text message, or open a store page.
 */
package com.syrario.composecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * The ad unit id handed to the ad object in onCreate. It is public and static, so it can be
	 * set before the screen is created.
	 */
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    com.google.android.gms.ads.f interstitialAd;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        
        //Signature確認
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo;
		try {
			// GET_SIGNATURES fills packageInfo.signatures with the certificates the package is
			// signed with.
			packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        for (int i = 0; i < packageInfo.signatures.length; i++) {
	            Signature sig = packageInfo.signatures[i];
	        	// Each certificate's hex character form is compared with a fixed string. The
	        	// dialog appears only when a certificate matches neither that string nor the
	        	// literal key_debug, so several mismatching certificates show several dialogs.
	        	if (!"308201d730820140a00302010202044d441015300d06092a864886f70d01010505003030310b3009060355040613023831310e300c06035504081305546f6b796f3111300f060355040313085761676163686174301e170d3131303132393133303331375a170d3336303132333133303331375a3030310b3009060355040613023831310e300c06035504081305546f6b796f3111300f06035504031308576167616368617430819f300d06092a864886f70d010101050003818d003081890281810083277feb2adbdc2861e5b44301ba2bb806352f3cb9d19e06802dcf9ed8c9138087ba0ba26a8f9198159522b85b463df25ab17b1e114ef57bda28e101419c28dd3f2ab45efb25dbb7dfb85f76a29912f0fb07127638e2946520cf3e12b246b97a45599705e47618f640563a0313ec49eca98fa9a7626398dff417cb59126b29850203010001300d06092a864886f70d01010505000381810065e80f31b6ea7394c93b1c6279dfdf6af20fd99e15b5cd8ddcd6b20d2706e62d05b6958c8386f2d383107320178e4d5c39e13c51c9353bc4cd725ed823f9b05c93ac0e1098ec5e5c6cfcde7fe21a8108e02fd5d2ddc3862d37cfef8a4d4597b3fee8c40519c431ca320cd6df80c095584b16d6650db133676e7f04eff66ef52e".equals(sig.toCharsString())) {
	        		if (!"key_debug".equals(sig.toCharsString())) {
		            	 new AlertDialog.Builder(this)
		            	 .setTitle("Alert!")
		            	 .setMessage("invalid apk")
		            	 .setPositiveButton("Finish",new MainDialogOkListener(this))
		            	 .setCancelable(false)
		            	 .create()
		            	 .show();
	        		}
	        	}
	        }
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the check is skipped and the error is only
			// logged.
			e.printStackTrace();
		}
		
        // AndroidManifest.xml内の使用権限にINTERNETが含まれているかチェック
        List<String> permissionNames = null;
        // Returns the listed permissions that the manifest does not request. If only INTERNET is
        // requested, the result is [ACCESS_NETWORK_STATE], which triggers the alert. A null
        // result, from a failed lookup, shows nothing.
        permissionNames = filterUnrequested(this, new String[] {"android.permission.INTERNET","android.permission.ACCESS_NETWORK_STATE"});

        // 指定したパーミッションが含まれていなかった場合はアラートを表示
        if(permissionNames != null && !permissionNames.isEmpty()) {
        	 new AlertDialog.Builder(this)
        	 .setTitle("Alert!")
        	 .setMessage("apk data tampered.")
        	 .setPositiveButton("Finish",new MainDialogCancelListener(this))
        	 .setCancelable(false)
        	 .create()
        	 .show();
        }

        
        // Ads are set up only above API level 8 (Froyo), as reported by the app's SdkVersion
        // helper.
        if (SdkVersion.getSdkLevel() > Build.VERSION_CODES.FROYO) {
            // 広告を表示
            interstitialAd = new com.google.android.gms.ads.f(this);
            interstitialAd.a(adUnitId);
            d_2 adRequest = new d_2();
            interstitialAd.a(new MainAdListener(this));
            Toast.makeText(this, "loading ads...", Toast.LENGTH_LONG).show();
            // 広告のロード
            interstitialAd.a(adRequest.a());
      }
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned even after the settings item opens the preference
        // screen.
        boolean ret = super.onOptionsItemSelected(item);
        
        switch (item.getItemId()) {
          case R.id.menu_settings:
            Intent intent = new Intent(this, PreferenceSettingActivity.class);
            startActivity(intent);
            break;
            
          default:
            break;
        }

        return ret;
    }
    

    
    /**
     * 写真撮影画面を表示します。
     */
    public void onClickPhoto(View view) {
      Intent intent = new Intent(this, PhotoCameraActivity.class);
      startActivity(intent);
    }

    /**
     * 設定画面を表示します。
     */
  public void onClickSetting(View v) {
    Intent intent = new Intent(this, PreferenceSettingActivity.class);
    startActivity(intent);
  }

    /**
     * 動画撮影画面を表示します。
     */
  public void onClickMovie(View view) {
    Intent intent = new Intent(this, VideoRecActivity.class);
    startActivity(intent);
  }
  
  public void onClickAds(View view) {
  }
  
  public void onClickGallery(View view) {
  }
  
  public void onClickShareTheApp(View view) {
    // Any failure, such as no app accepting ACTION_SEND for plain text, is caught and ignored.
    try {
      Intent intent = new Intent();
      intent.setAction(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(
          android.content.Intent.EXTRA_TEXT,
          getText(R.string.message_tell_a_friend).toString());
      startActivity(intent);
    } catch (Exception e) {
      // Fail without interrupting user experience!
    }
  }
  
  public void onClickMoreApps(View view) {
    // Opens the developer's store page in whatever app handles the URL. If no app can view it,
    // startActivity throws ActivityNotFoundException.
    Intent newAct = new Intent(
        Intent.ACTION_VIEW,
        Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper"));
    startActivity(newAct);
  }
  
  /**
   * ダイアログの「Finish」で画面を閉じます。
   */
  static void onDialogDismissed(MainActivity activity) {
    activity.finish();
  }

  /**
   * 画像選択画面を表示します。
   */
  public void onClickfiles(View view) {
    Intent intent = new Intent(this, PictureSelectActivity.class);
    startActivity(intent);
  }
  
    /**
     * AndroidManifest.xmlで要求されているパーミッションをリストから取り除き、残りを返します。
     * @param context コンテキスト
     * @param requested 指定パーミッションリスト
     * @return 要求されていないパーミッションのリスト。取得できない場合はnull
     */
	private static List<String> filterUnrequested(Context context,
			final List<String> requested) {
		// The list passed in is itself modified and returned, so it must be mutable.
		List<String> authorized;
		try {
			if ((context != null) && (requested != null)) {
				String[] permissions;
				authorized = requested;
				String pkgName = context.getPackageName();
				PackageInfo pkgInfo = context.getPackageManager()
						.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);

				permissions = pkgInfo.requestedPermissions;
				// requestedPermissions is null when the manifest requests no permissions, and then
				// the whole list is returned.
				if (permissions != null) {
					for (String permission : permissions) {
						authorized.remove(permission);
					}
				}
			} else {
				authorized = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			authorized = null;
		}
		return authorized;
	}
	
    /**
     * 配列で指定したパーミッションのうち、AndroidManifest.xmlで要求されていないものを返します。
     * @param context コンテキスト
     * @param permission 指定パーミッション
     * @return 要求されていないパーミッションのリスト。取得できない場合はnull
     */
	private static List<String> filterUnrequested(Context context,
			final String[] permission) {
		// The input is copied into an ArrayList because the list from Arrays.asList is fixed-size,
		// and its remove throws UnsupportedOperationException.
		return filterUnrequested(context, new ArrayList<String>(Arrays.asList(permission)));
	}
}
