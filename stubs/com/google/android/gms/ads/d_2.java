/*
 * Stand-in for the ad SDK (com.google.android.gms.ads, obfuscated names): no ad network is
 * reached here. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

/**
 * Builder of an ad request.
 */
public final class d_2 {
	public d a() {
		return new d();
	}
}
