/*
 * Handles taps on the camera settings menu. Each of the first eight positions asks the activity
 * for that setting's supported values, turns them into strings and shows a pick list. The list's
 * handler is given this object, the strings, the menu entries and the position, so it can call
 * back into the activity and relabel the matching text view. If the camera reports no values, a
 * dialog with only an unsupported-function title is shown instead.
 */
package com.syrario.composecamera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.List;

class CameraSettingsItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoCameraActivity activity;
	private final MenuEntry[] items;

	CameraSettingsItemClickListener(
			PhotoCameraActivity activity,
			MenuEntry[] items) {
		this.activity = activity;
		this.items = items;
	}
	
	
	@Override
	public void onItemClick(
			AdapterView parent,
			View view,
			int position,
			long id) {
		
		// Taps past the end of the entry array are ignored. A position from 8 up to the array's
		// end only shows the toast, because no case matches it.
		if(position < items.length) {
			Toast.makeText(activity, items[position].label, Toast.LENGTH_SHORT).show();
			
			String[] strArray;
			List<String> list;
			AlertDialog.Builder builder;
			
			// The position decides the setting: 0 scene, 1 white balance, 2 focus, 3 color effect,
			// 4 flash, 5 antibanding, 6 ISO, 7 exposure.
			switch(position) {
			case 0:
				list = activity.getSceneModes();
				// A null list means the camera has no such setting, so a title-only dialog is
				// shown and no handler is attached.
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					// The same array is shown in the dialog and given to the handler, so a pick's
					// index maps straight back to its mode name.
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new SceneModeListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
			case 1:
				list = activity.getWhiteBalanceModes();
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					// This title is fixed text, not taken from the entry's label. The handler
					// still uses the label for the text view.
					builder.setTitle("White Balance")
						.setItems(strArray, new WhiteBalanceListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
			case 2:
				list = activity.getFocusModes();
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new FocusModeListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
			case 3:
				list = activity.getColorEffects();
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new ColorEffectListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
			case 4:
				list = activity.getFlashModes();
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new FlashModeListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
				
			case 5:
				list = activity.getAntibandingModes();
				if(list == null) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = list.toArray(new String[0]);
	
					builder = new AlertDialog.Builder(activity);
					// The title is the fixed string "Antibinding", not the entry's label.
					builder.setTitle("Antibinding")
						.setItems(strArray, new AntibandingListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
				
			case 6:
				strArray = activity.getIsoValues();
				// ISO values come back as an array, so an empty array is treated like null and
				// counts as unsupported.
				if(strArray == null || strArray.length <= 0) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new IsoListener(this, strArray, items, position))
						.create()
						.show();
				}
				break;
				
			case 7:
				// Exposure steps are ints. They are shown as floats, so 2 is shown as "2.0", but
				// the handler gets the raw int array so a pick applies the int.
				int[] values = activity.getExposureCompensations();
				if(values == null || values.length <= 0) {
					builder = new AlertDialog.Builder(activity);
					builder.setTitle("camera not support this function");
					builder.create().show();
				} else {
					strArray = new String[values.length];
					for(int i = 0; i < strArray.length; i++) {
						strArray[i] = String.valueOf((float)values[i]);
					}
					
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(items[position].label)
						.setItems(strArray, new ExposureListener(this, values, items, position))
						.create()
						.show();
				}
				break;
			}
		}
		
	}
}
