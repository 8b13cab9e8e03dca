/*
 * Opens a dialog previewing a tapped ImageItem from the picture list. The dialog's layout shows
 * the image loaded from its file path and a share button wired to a ShareClickListener, which is
 * built from this listener and the item. The window is sized to 90% of the display in each
 * dimension.
 */
package com.syrario.composecamera;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

class PictureItemClickListener implements AdapterView.OnItemClickListener  {
	final PictureSelectActivity activity;

	PictureItemClickListener(PictureSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		ImageItem selectedItem = (ImageItem) parent.getItemAtPosition(position);

        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(R.layout.custom_toast,null);

        ImageView imageview = (ImageView)layout.findViewById(R.id.CustomToastImageView);
        // An empty path, the ImageItem default, leaves the image view blank instead of parsing an
        // empty URI.
        if (!"".equals(selectedItem.filePath) ) {
            imageview.setImageURI(Uri.parse(selectedItem.filePath));
        }

        ImageButton shareImageButton = (ImageButton)layout.findViewById(R.id.Button_share);
        shareImageButton.setOnClickListener(new ShareClickListener(this, selectedItem));

        DisplayMetrics dm=activity.getResources().getDisplayMetrics();
        int dialogWidth = (int)(dm.widthPixels * 0.9);
        int dialogHeight = (int)(dm.heightPixels * 0.9);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // The window's attributes are read, resized and written back after setContentView; e.g. a
        // 1080x1920 display gives a 972x1728 dialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        params.height = dialogHeight;
        dialog.getWindow().setAttributes(params);
        dialog.show();
	}

}
