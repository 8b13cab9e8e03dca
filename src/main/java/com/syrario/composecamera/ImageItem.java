package com.syrario.composecamera;

import android.graphics.Bitmap;

/**
 * One scanned image. The size is 0 until set and the thumbnail stays null until assigned.
 */
public class ImageItem
{
    // original size of the image file
    public int width;
    public int height;
    // path of the original image file
	public String filePath;
    // thumbnail of the image
    public Bitmap thumbnail;

    public ImageItem() {
        filePath = "";
        width = 0;
        height = 0;
    }
}
