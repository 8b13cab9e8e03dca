/*
 * Stand-in for the ad SDK (com.google.android.gms.ads, obfuscated names): no ad network is
 * reached here. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

/**
 * Listener for interstitial events. d() is called once an ad has loaded; this stand-in never
 * calls a().
 */
public abstract class AdListener {
	public void a() {
	}

	public void d() {
	}
}
