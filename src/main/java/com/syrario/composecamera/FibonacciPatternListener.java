/*
 * Applies a choice from the three-item Fibonacci dialog to the activity's Fibonacci overlay view.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;
import android.view.View;

/**
 * Index 0 hides the view. Indices 1 and 2 pick setMirrored(false) and setMirrored(true), keeping the
 * draw flag and view visibility in step.
 */
class FibonacciPatternListener implements DialogInterface.OnClickListener {
	final ImageMixMenuItemClickListener parent;

	FibonacciPatternListener(
			ImageMixMenuItemClickListener imageMixMenuItemClickListener) {
		parent = imageMixMenuItemClickListener;
	}

	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		// The value of which is the row index in the list "Off", "Pattern 1", "Pattern 2". Any
		// other index changes nothing.
		switch(which) {
		case 0:
			parent.activity.fibonacciView.setVisibility(View.INVISIBLE);
			parent.activity.fibonacciView.setDrawEnabled(false);
			break;
		case 1:
			parent.activity.fibonacciView.setMirrored(false);
			parent.activity.fibonacciView.setVisibility(View.VISIBLE);
			parent.activity.fibonacciView.setDrawEnabled(true);
			break;
		case 2:
			parent.activity.fibonacciView.setMirrored(true);
			parent.activity.fibonacciView.setVisibility(View.VISIBLE);
			parent.activity.fibonacciView.setDrawEnabled(true);
			break;
		}
	}
}
