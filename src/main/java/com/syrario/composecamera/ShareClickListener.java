package com.syrario.composecamera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Shares the image of the tapped list item with ACTION_SEND.
 */
class ShareClickListener implements View.OnClickListener {
	final PictureItemClickListener parent;
	private final ImageItem item;

	ShareClickListener(PictureItemClickListener parent, ImageItem item) {
		this.parent = parent;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// filePath is wrapped in a File only to build the URI, so a relative path stays relative.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.filePath)));
		parent.activity.startActivity(intent);
	}
}
