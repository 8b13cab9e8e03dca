/*
 * Turns a stored composite file name into a File and passes the click on to a new
 * FileShareListener. The composite is therefore shared with exactly the same intent as a plain
 * photo.
 */
package com.syrario.composecamera;

import android.view.View;

import java.io.File;

/**
 * Shares the saved composite ("_synth.jpg") file with ACTION_SEND.
 */
class SynthShareListener implements View.OnClickListener {
	final PhotoCameraActivity activity;
	private final String fileName;

	SynthShareListener(PhotoCameraActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		// A fresh FileShareListener is built on each click, so the file name is resolved to a File
		// only when the user taps.
		new FileShareListener(activity, new File(fileName)).onClick(v);
	}
}
