package com.syrario.composecamera;

import android.content.DialogInterface;

/**
 * Handles a choice in the ISO dialog. It applies the chosen ISO name to the activity and sets the
 * ISO label to the entry's label plus the name.
 */
class IsoListener implements DialogInterface.OnClickListener {
	final CameraSettingsItemClickListener parent;
	private final String[] names;
	private final MenuEntry[] items;
	private final int position;
	
	IsoListener(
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
		// The index which points into names, the array the dialog was built from.
		parent.activity.setIso(names[which]);
		parent.activity.isoTextView.setText(items[position].label
				+ ":  "
				+ names[which]);
	}
}
