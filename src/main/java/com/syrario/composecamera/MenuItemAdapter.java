/*
 * Adapts an array of MenuEntry items into rows of a caller-given layout, each showing the entry's
 * label and icon. Rows are recycled: each newly inflated row gets a MenuItemViewHolder as its tag,
 * and that holder caches the label and icon views, so a reused row needs no findViewById.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuItemAdapter extends ArrayAdapter<MenuEntry> {
	final PhotoCameraActivity activity;

	private int itemLayoutId;
	private LayoutInflater inflater = null;

	public MenuItemAdapter(PhotoCameraActivity activity, Context context, int itemLayoutId, MenuEntry[] menuitems) {
		super(context,0,menuitems);
		this.activity = activity;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// store the layout id
		this.itemLayoutId = itemLayoutId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder menuItemViewHolder;

		// convertView is a previously returned row that the list offers for reuse. A row is
		// inflated and its holder built only when it is null; otherwise the holder is read back
		// from the tag.
		if(convertView == null)
		{
			// create a new view of my layout and inflate it in the row
			convertView = inflater.inflate(itemLayoutId, parent, false);
			menuItemViewHolder = new MenuItemViewHolder();
			menuItemViewHolder.titleView = (TextView)convertView.findViewById(R.id.menu_item_textview);
			menuItemViewHolder.iconView = (ImageView)convertView.findViewById(R.id.menu_item_imageview);
			convertView.setTag(menuItemViewHolder);
		}
		else
		{
			menuItemViewHolder = (MenuItemViewHolder)convertView.getTag();
		}

		MenuEntry menuItem;
		menuItem = this.getItem(position);

		// set the label text and the icon from the ViewHolder's views
		menuItemViewHolder.titleView.setText(menuItem.label);
		// Both views are set on every call, since a recycled row still shows the label and icon of
		// the entry it last displayed.
		menuItemViewHolder.iconView.setImageResource(menuItem.iconResId);

		return convertView;
	}
}
