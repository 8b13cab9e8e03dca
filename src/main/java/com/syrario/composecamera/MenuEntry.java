/*
 * Holds one menu row's icon resource id and label, together with the owning activity.
 */
package com.syrario.composecamera;

public class MenuEntry
{
	int iconResId;
	String label;
	final PhotoCameraActivity activity;

	MenuEntry(PhotoCameraActivity activity, int res, String text) {
		this.activity = activity;
		iconResId = res;
		label = text;
	}
}
