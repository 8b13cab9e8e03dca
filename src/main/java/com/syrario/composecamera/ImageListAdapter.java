/*
 * Builds list rows for ImageItem objects, each showing the item's thumbnail, file path and
 * original pixel size. ImageScanTask creates this adapter over its scanned items and hands it to
 * the activity for display.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageListAdapter extends ArrayAdapter<ImageItem> {

	private LayoutInflater inflater;
	
	/**
	 * Construct an adapter 
	 */
	public ImageListAdapter(Context context, int textViewResourceId, List<ImageItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Return view for display.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItem ci;
		ci = this.getItem(position);
		
		// Each call inflates a new row from picturelist_listview with no parent, so the layout's
		// root layout parameters are not applied.
		View vi = inflater.inflate(R.layout.picturelist_listview, null);
        ImageView thumbnailimageview;
        thumbnailimageview = (ImageView)vi.findViewById(R.id.thumbnail_image);
        thumbnailimageview.setImageBitmap(ci.thumbnail);
        TextView filepathview;
        filepathview = (TextView)vi.findViewById(R.id.video_file_path);
        filepathview.setText(ci.filePath);

        TextView tap_size = (TextView)vi.findViewById(R.id.video_file_size);
        // Shows width x height, e.g. 4000x3000; an item left at its defaults shows 0x0.
        tap_size.setText(String.valueOf(ci.width) + "x" + String.valueOf(ci.height));
        return vi;
	}
}
