package com.syrario.composecamera;

import android.content.Intent;
import android.net.Uri;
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
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
		activity.startActivity(intent);
	}
}
