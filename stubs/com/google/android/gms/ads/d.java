/*
 * Stand-in for the ad SDK (com.google.android.gms.ads, obfuscated names): no ad network is
 * reached here. Only the members that the app calls are present.
 */
package com.google.android.gms.ads;

/**
 * An ad request, built by d_2.a(). It carries nothing here.
 */
public final class d {
	d() {
	}
}
