/*
 * Handles a choice in the antibanding dialog. It applies the chosen mode name to the activity and
 * sets the antibanding label to the menu entry's label, two spaces, then the name.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class AntibandingListener implements DialogInterface.OnClickListener {
	final CameraSettingsItemClickListener parent;
	private final String[] names;
	private final MenuEntry[] items;
	private final int position;

	AntibandingListener(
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
		// The index which points into names, the same array the dialog lists, so it stays in
		// range.
		parent.activity.setAntibanding(names[which]);
		parent.activity.antibandingTextView.setText(items[position].label
				+ ":  "
				+ names[which]);
	}
}
