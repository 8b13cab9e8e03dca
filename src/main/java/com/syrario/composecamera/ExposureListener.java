/*
 * Handles a choice in the exposure dialog. It applies the chosen int step to the activity and sets
 * the EV label to the entry's label plus that int.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class ExposureListener implements DialogInterface.OnClickListener {
	final CameraSettingsItemClickListener parent;
	private final int[] values;
	private final MenuEntry[] items;
	private final int position;

	ExposureListener(
			CameraSettingsItemClickListener parent,
			int[] values,
			MenuEntry[] items,
			int position) {
		this.parent = parent;
		this.values = values;
		this.items = items;
		this.position = position;
	}
	
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		parent.activity.setExposure(values[which]);
		// The label shows the raw int, for example "2", while the dialog listed the same step as
		// "2.0".
		parent.activity.evTextView.setText(items[position].label
				+ ":  "
				+ values[which]);
	}
}
