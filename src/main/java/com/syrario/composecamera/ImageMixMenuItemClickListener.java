/*
 * Handles taps on the image mix menu. Rows 0, 1 and 3 open option lists whose handlers receive
 * this object and reach the activity through it. Row 2 toggles the sensor overlay in place. Every
 * row within the entry array then shows its label as a toast.
 */
package com.syrario.composecamera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class ImageMixMenuItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoCameraActivity activity;
	private final MenuEntry[] items;

	ImageMixMenuItemClickListener(
			PhotoCameraActivity activity,
			MenuEntry[] items) {
		this.activity  = activity;
		this.items = items;
	}
	
	
	@Override
	public void onItemClick(
			AdapterView parent,
			View view,
			int position,
			long id) {
		// Taps past the end of the entry array are ignored.
		if(position < items.length) {
			switch(position) {
			//Image Mix
			case 0:
				// The order of these strings sets the which values that the image mix source
				// handler switches on. For example, "Select Image" is 3 and "Erase mode" is 6.
				String[] values = new String[]{
						"Off",
						"On (last taken picture)",
						"On (last selected picture)",
						"Select Image",
						"horizontally flip",
						"Camera Front mode",
						"Erase mode"};
				new AlertDialog.Builder(activity)
					.setTitle("Image Mix")
					.setItems(values, new ImageMixSourceListener(this))
					.create()
					.show();
				break;
				
			//Fibonacchi
			case 1:
				values = new String[]{
						"Off",
						"Pattern 1",
						"Pattern 2"
						};
				new AlertDialog.Builder(activity)
					.setTitle("Fibonacchi")
					.setItems(values, new FibonacciPatternListener(this))
					.create()
					.show();
				break;
				
			case 2:
				// The sensor view's current visibility decides the toggle. The overlay flag and
				// the visibility are changed together so they stay in step.
				if(activity.sensorView.getVisibility() == View.VISIBLE) {
					activity.sensorView.setOverlayEnabled(false);
					activity.sensorView.setVisibility(View.INVISIBLE);
				} else {
					activity.sensorView.setOverlayEnabled(true);
					activity.sensorView.setVisibility(View.VISIBLE);
				}
				break;
				
			//Grid
			case 3:
				// Rows 1 to 7 here become the grid type numbers, so reordering the strings changes
				// which pattern each label draws.
				values = new String[]{
						"Off",
						"6x4",
						"3x3",
						"4x4",
						"square",
						"diagonal",
						"diagonal + 4x4",
						"circle"
						};
				new AlertDialog.Builder(activity)
					.setTitle("Grid")
					.setItems(values, new GridPatternListener(this))
					.create()
					.show();
				break;
			}
			
			// The toast appears after any dialog has been asked to show. It also appears for rows
			// 4 and up, which have no case.
			Toast.makeText(activity, items[position].label, Toast.LENGTH_SHORT).show();
		}
		
	}
}
