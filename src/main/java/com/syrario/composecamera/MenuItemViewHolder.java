/*
 * Caches a menu row's label and icon views; MenuItemAdapter stores it as the row's tag.
 */
package com.syrario.composecamera;

import android.widget.ImageView;
import android.widget.TextView;

class MenuItemViewHolder
{
  TextView titleView;
  ImageView iconView;
}
