/*
 * Ad callback. The override a() does nothing. The override d() calls b() on the activity's
 * interstitialAd only when that object's a() returns true.
 */
package com.syrario.composecamera;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener {
	final MainActivity activity;

	MainAdListener(
			MainActivity activity) {
		this.activity  = activity;
	}
	
	@Override
	public void a() {
	}

	@Override
	public void d() {
		if(activity.interstitialAd.a()) {
   		activity.interstitialAd.b();
   	}
	}
}
