/*
 * Stand-in for the ad SDK (com.google.android.gms.ads, obfuscated names): no ad network is
 * reached here. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Interstitial ad. Loading marks the ad loaded at once and tells the listener through d();
 * showing it displays nothing and only logs.
 */
public class f {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public f(Context context) {
	}

	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void a(AdListener listener) {
		this.listener = listener;
	}

	public void a(d request) {
		loaded = true;
		if (listener != null) {
			listener.d();
		}
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		Log.i("Ads", "interstitial " + adUnitId + " shown (stand-in: nothing to display)");
	}
}
