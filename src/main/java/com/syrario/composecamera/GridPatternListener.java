/*
 * Applies a choice from the eight-item grid dialog. It either hides the activity's grid view or
 * sets its grid type and shows it.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;
import android.view.View;

class GridPatternListener implements DialogInterface.OnClickListener {
	final ImageMixMenuItemClickListener parent;

	GridPatternListener(
			ImageMixMenuItemClickListener imageMixMenuItemClickListener) {
		parent = imageMixMenuItemClickListener;
	}

	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		// The index matches the menu row. Rows 1 to 7 are passed straight to setGridType, so "3x3"
		// becomes type 2 and "circle" becomes type 7.
		switch(which) {
		case 0:
			parent.activity.gridView.getVisibility();
			parent.activity.gridView.setDrawEnabled(false);
			parent.activity.gridView.setVisibility(View.INVISIBLE);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// The type is set before drawing is enabled and the view is shown, so the first draw
			// already uses the new pattern.
			parent.activity.gridView.setGridType(which);
			parent.activity.gridView.setDrawEnabled(true);
			parent.activity.gridView.setVisibility(View.VISIBLE);
			break;
		}
	}
}
