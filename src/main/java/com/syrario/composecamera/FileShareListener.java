/*
 * On each click, sends the given file as an image stream with ACTION_SEND, started through the
 * activity passed in.
 */
package com.syrario.composecamera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Shares the saved photo file with ACTION_SEND.
 */
class FileShareListener implements View.OnClickListener {
	final PhotoCameraActivity activity;
	private final File file;

	FileShareListener(PhotoCameraActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The wildcard type lets any app that takes images answer, whatever the file's actual
		// format.
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(intent);
	}
}
