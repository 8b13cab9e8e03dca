/*
 * Handles a choice in the white balance dialog. It applies the chosen mode name to the activity
 * and sets the white balance label to the entry's label plus the name.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class WhiteBalanceListener implements DialogInterface.OnClickListener {
	final CameraSettingsItemClickListener parent;
	private final String[] names;
	private final MenuEntry[] items;
	private final int position;

	WhiteBalanceListener(
			CameraSettingsItemClickListener parent,
			String[] names,
			MenuEntry[] items,
			int position) {
		this.parent = parent;
		this.names = names;
		this.items = items;
		this.position = position;
	}
	
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		// The index which points into names, the same array the dialog listed, so it matches the
		// row that was picked.
		parent.activity.setWhiteBalance(names[which]);
		parent.activity.whiteBalanceTextView.setText(items[position].label
				+ ":  "
				+ names[which]);
	}
}
