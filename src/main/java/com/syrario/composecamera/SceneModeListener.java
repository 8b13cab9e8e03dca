/*
 * Handles a choice in the scene mode dialog. It applies the chosen scene name to the activity and
 * sets the scene label to the entry's label plus the name.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class SceneModeListener implements DialogInterface.OnClickListener {
	final CameraSettingsItemClickListener parent;
	private final String[] names;
	private final MenuEntry[] items;
	private final int position;

	SceneModeListener(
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
		// Applying the scene comes before relabelling, so the label shows the scene just
		// requested.
		parent.activity.setSceneMode(names[which]);
		parent.activity.sceneTextView.setText(items[position].label
				+ ":  "
				+ names[which]);
	}
}
