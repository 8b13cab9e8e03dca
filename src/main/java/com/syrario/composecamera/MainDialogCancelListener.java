/*
 * Dialog button handler that passes its activity to the static MainActivity.onDialogDismissed, the
 * same as the OK handler does.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		MainActivity.onDialogDismissed(activity); 
	}
}
