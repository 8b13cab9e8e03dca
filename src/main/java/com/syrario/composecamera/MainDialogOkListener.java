/*
 * Dialog button handler that passes its activity to the static MainActivity.onDialogDismissed, the
 * same as the cancel handler does.
 */
package com.syrario.composecamera;

import android.content.DialogInterface;

class MainDialogOkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogOkListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		MainActivity.onDialogDismissed(activity); 
	}
}
