package com.syrario.composecamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask implementation for scanning image files,
 * it scans the given root directory and all child directories,
 * and gets a list of all image files to display them in a list view.
 */
public class ImageScanTask extends AsyncTask {
	/**
	 * Passed to appendItems together with the results.
	 */
	String selectedFolder = "0";
	String filterPath = "";
	/**
	 * Breadth-first work list. Directories are appended while the scan loop walks it, and entries
	 * are never removed.
	 */
	List pendingDirs = new ArrayList();

	/**
	 * Captured at construction. Thumbnails and sample sizes are derived from 0.382 of these
	 * values.
	 */
	int screenWidth = 0;
	int screenHeight = 0;

    /**
     * A dialog for displaying progresses
     */
	private ProgressDialog progressDialog;
	
	/**
	 * Holder for activity, since we need to communicate with activity in the onPostExecute() method
	 */
	private PictureSelectActivity activity;
	
	/**
	 * Initialize the scan task.
	 * 
	 * @param picture_select_activity the activity for which to perform the scanning
	 */
	public ImageScanTask(PictureSelectActivity picture_select_activity) {
		// The dialog is built here and shown in onPreExecute.
		super();
		activity = picture_select_activity;
        progressDialog = new ProgressDialog(picture_select_activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(picture_select_activity.getText(R.string.message_getting_local_file_list));
		images = new ArrayList();

        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
	}
	
	/**
	 * The holder for image scan result during the scanning process;
	 * after the scanning process has been done completely, the result will
	 * be sent to activity to display in list view.
	 */
	List images;
	
	/**
	 * Scan image files under the root directory and associated sub directories.
	 * 
	 * @param rootPaths the first element is the root directory to scan
	 */
	protected Void scanDirectories(String ... rootPaths) {

		// A null root becomes an empty path.
		String root;
		root = rootPaths[0];
		if (root == null) {
			root = "";
		}
	  	
		// add root to pending directories
		pendingDirs.add(root);
	  	
		// scan all files and directories of root directory
		for (int i = 0; pendingDirs.size() > i; i++) {
			File temp_f = new File((String)pendingDirs.get(i));
			String[] fileList;
			fileList = temp_f.list();
			if (fileList != null) {
				// loop through all files and directories
				for (int j = 0; fileList.length > j; j++) {
					File childFile;
					// Paths are joined with "/", the same form stored in pendingDirs and filePath.
					childFile = new File(temp_f.getPath() + "/" + fileList[j]);
					// if it is an directory, add it to pending scan directories
					if (childFile.isDirectory()) {
						pendingDirs.add(temp_f.getPath() + "/" + fileList[j]);
					} else {
                        // The match is case-sensitive and covers only these spellings, so "a.Jpg"
                        // is skipped.
                        if (childFile.getName().endsWith(".jpg")
                                || childFile.getName().endsWith(".jpeg")
                                || childFile.getName().endsWith(".JPEG")
                                || childFile.getName().endsWith(".JPG")
                                || childFile.getName().endsWith(".png")
                                || childFile.getName().endsWith(".PNG")
                                || childFile.getName().endsWith(".gif")
                                || childFile.getName().endsWith(".GIF")) {
                            ImageItem displayitem = new ImageItem();
                            displayitem.filePath = temp_f.getPath() + "/" + fileList[j];

                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                            // With inJustDecodeBounds set, decodeFile fills only
                            // outWidth/outHeight and returns no bitmap.
                            bmOptions.inJustDecodeBounds = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(displayitem.filePath, bmOptions);

                            // Example: a 3264x2448 image on a 720x1280 screen gives 3264/275 = 11
                            // and 2448/488 = 5. The decoder rounds the max, 11, down to a power of
                            // two, 8. A value of 1 or less decodes at full size.
                            int wSamplesize = bmOptions.outWidth / (int)(screenWidth * 0.382);
                            int hSamplesize = bmOptions.outHeight / (int)(screenHeight * 0.382);
                            displayitem.width = bmOptions.outWidth;
                            displayitem.height = bmOptions.outHeight;

                            // subsample the image to limit memory use
                            bmOptions.inSampleSize = Math.max(wSamplesize, hSamplesize);
                            bmOptions.inJustDecodeBounds = false;

                            Bitmap decodedBitmap = BitmapFactory.decodeFile(displayitem.filePath, bmOptions);

                            ThumbnailUtils thumbnailutils = new ThumbnailUtils();

                            // Square side taken from the smaller screen dimension, e.g. 720x1280
                            // gives 275.
                            int thumbnailwidth = (int) (screenWidth * 0.382);
                            if (thumbnailwidth > (int)(screenHeight * 0.382)) {
                                thumbnailwidth = (int)(screenHeight * 0.382);
                            }

                            // Files that fail to decode are left out of the result. Only the
                            // center-cropped square thumbnail is kept.
                            if (decodedBitmap != null) {
                                displayitem.thumbnail = thumbnailutils.extractThumbnail(decodedBitmap, thumbnailwidth, thumbnailwidth);
                                decodedBitmap.recycle();
                                images.add(displayitem);
                            }

                        }
					}
				}
			}
		}
	  	
		// no return value from this method
		return null;
	}
	
	/**
	 * Dismiss the progress dialog, fill the views with results.
	 */
	protected void deliverResult(Void dummy) {
		Log.d("","onPostExecute");
		// perform original post execute action
		super.onPostExecute(dummy);
		
		// dismiss progress dialog; the results are delivered even when back already dismissed it
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			ImageListAdapter tapImageListAdapter;
			tapImageListAdapter = new ImageListAdapter(activity,0,images);
			activity.appendItems(tapImageListAdapter, selectedFolder);
		}
	}

	/**
	 * The first parameter is the root directory.
	 */
	@Override
	protected Object doInBackground(Object ... params) {
		return scanDirectories((String)params[0]);
	}
	
	/**
	 * Nulls the dialog so a later deliverResult appends nothing.
	 */
	@Override
	protected void onCancelled() {
		Log.d("","onCancel");
		// dismiss progress dialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Void)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}
}
