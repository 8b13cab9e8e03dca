/*
 * Runs a camera screen that saves photos into a PoseCam folder under DCIM and can merge each shot
 * with an overlay bitmap from ImageMixSurfaceView into a second "_synth" JPEG. onCreate builds the
 * menus, overlay views and an optional zoom bar, briefly opening a camera through openCamera only
 * to read zoom support, while a surface callback object receives the preview surface events. A
 * shot starts in takePictureWithCountdown, which sets busy and hands rawPictureCallback to the
 * camera; processPicture and processPictureWithOverlay take the JPEG bytes, write the files, show
 * a preview dialog, restart the preview and clear busy. Each camera setter edits the shared static
 * parameters, pushes them to the camera and stores the choice as a string in the default
 * SharedPreferences. Accelerometer and magnetic readings registered in onResume become an
 * orientation passed to SensorSurfaceView.
 */
package com.syrario.composecamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Implements SensorEventListener itself, so onResume registers this activity for sensor events and
 * onPause removes it from all of them with a single unregisterListener(this) call.
 */
public class PhotoCameraActivity extends Activity implements SensorEventListener {

	/* 画面回転を検出するSensorManager */
	SensorManager sensorManager;

	LinearLayout linearlayoutCameraMenu;
	LinearLayout linearlayoutComposeMenu;
	/**
	 * Menu containers looked up in onCreate; the controls menu is looked up only when the camera
	 * supports zoom and stays null otherwise.
	 */
	LinearLayout linearlayoutControlsMenu;

	/**
	 * Preview size in pixels, kept static behind static getters; processPictureWithOverlay divides
	 * the picture size by these values to map preview coordinates onto the full-resolution photo,
	 * so they must be non-zero by then.
	 */
	static int previewWidth;
	static int previewHeight;

	/* カメラのパラメータ変更用 */
	static Camera.Parameters parameters;

	private int zoomLevel = 0;
	SurfaceView cameraSurfaceView;

	/* カメラ用サーフェイスのプロパティ */
	private SurfaceHolder surfaceHolder;

	/* カメラ用サーフェイスのコールバック */
	private SurfaceHolder.Callback surfaceCallback = new PhotoSurfaceCallback(this);

	/* カメラ用のクラス */
	Camera camera = null;

	/**
	 * The zoom bar and its seek bar are created only when the camera's maximum zoom index exceeds
	 * 4; both stay null otherwise.
	 */
	View zoomControlView;
	SeekBar zoomSeekBar;

	RelativeLayout cameraParameterLayout;
	TextView sceneTextView;
	TextView whiteBalanceTextView;
	TextView focusTextView;
	TextView colorTextView;
	TextView flashTextView;
	TextView antibandingTextView;
	TextView isoTextView;
	TextView evTextView;
	/**
	 * Guards against overlapping captures: takePictureWithCountdown sets it and returns at once
	 * while it is true, and only the end of processPicture and processPictureWithOverlay clears
	 * it.
	 */
	boolean busy = false;

	/* コールバック用 */
	Camera.PictureCallback postCallback;

	/**
	 * Photos go to a PoseCam folder under the public DCIM directory, created on demand at save
	 * time; names come from dateFormat as a 17-digit timestamp down to milliseconds followed by
	 * the quoted literal .jpg, so two shots in the same millisecond would get the same name.
	 */
	private final File saveDirectory =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"PoseCam");
	/* ファイル名にするタイムスタンプ */
	private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMddHHmmssSSS'.jpg'");

	/* 方向検出用 */
	private boolean magneticRegistered;
	/**
	 * Set in onResume when a sensor of that type is registered and checked in onPause, so the
	 * listener is unregistered only if something was registered.
	 */
	private boolean gravityRegistered;

	/* 各Viewクラス */
	ImageMixSurfaceView imageMixView;
	/**
	 * Overlay views stacked above the preview; onCreate hides all of them, and sensorView receives
	 * the orientation computed in onSensorChanged.
	 */
	GridSurfaceView gridView;
	FibonacciSurfaceView fibonacciView;
	SensorSurfaceView sensorView;
	/**
	 * True only while the focus mode is "auto"; setFocusMode keeps it in step with every mode
	 * change it accepts.
	 */
	boolean autoFocusEnabled = false;
	int cameraMode = 1;
	/**
	 * Compose options reloaded from preferences at the end of onCreate: "low" renders the merged
	 * photo as ARGB_4444 (2 bytes a pixel) instead of ARGB_8888 (4), saveSynthFile turns on the
	 * merged JPEG, and previewSynthFile decides which file the preview dialog shows.
	 */
	String imageMixQuality = "low";
	boolean saveSynthFile = false;
	boolean previewSynthFile = true;
	/* 表示切替モード: 1 はメニュー表示・パラメータ非表示で開く */
	int overlayMode = 1;

	/**
	 * Listener and callback objects are built with this activity so they can reach its fields;
	 * onCreate wires recordClickListener to the record button and displayClickListener to the
	 * display button.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackHandler(
			this);
	private View.OnClickListener recordClickListener = new AutoFocusClickListener(
			this);
	private View.OnClickListener displayClickListener = new OverlayToggleListener(
			this);
	/**
	 * rawPictureCallback is the object handed to Camera.takePicture in the JPEG slot;
	 * photoPictureCallback is the post callback that takePicture stores for a shot without
	 * countdown.
	 */
	private final Camera.PictureCallback rawPictureCallback = new RawPictureCallback(
			this);
	private final Camera.PictureCallback photoPictureCallback = new PhotoPictureCallback(
			this);

	public static int getPreviewWidth() {
		return previewWidth;
	}

	/**
	 * Reads the app's default SharedPreferences; defValueBool is returned when the key was never
	 * stored.
	 */
	public static boolean getBooleanPreference(Context context, String key, boolean defValueBool) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defValueBool);
	}

	public static int getPreviewHeight() {
		return previewHeight;
	}

	/* ディスプレイの幅と高さ（ピクセル） */
	public static int getDisplayWidth() {
		// Resources.getSystem() gives the system-wide display metrics rather than this activity's
		// resources, so the value needs no activity or window.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * String counterpart of getBooleanPreference; savePreference writes every setting through the
	 * same default preferences, so values saved there are read back here.
	 */
	public static String getStringPreference(Context context, String key, String defValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key,  defValue);
	}

	/**
	 * On Cupcake (API 3) the numeric SDK_INT field does not exist, so the string Build.VERSION.SDK
	 * is parsed first and SDK_INT is read only for a newer device; "3" returns CUPCAKE, anything
	 * else returns SDK_INT such as 8 or 9.
	 */
	static private int getSdkVersion() {
		if (Integer.parseInt(Build.VERSION.SDK) == Build.VERSION_CODES.CUPCAKE) {
			return Build.VERSION_CODES.CUPCAKE;
		}
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Shows the Image Mix instruction dialog unless the show_instruction preference has been
	 * stored as false; the dialog is sized to 90% of the screen in each direction, e.g. 1080x1920
	 * pixels gives 972x1728, and its button gets a DismissDialogListener holding the dialog.
	 */
	final void showImageMixInstructions() {
		if (PhotoCameraActivity.getBooleanPreference(this, "show_instruction", true)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int screenWidth = (int) (metrics.widthPixels * 0.9);
			int screenHeight = (int) (metrics.heightPixels * 0.9);
			Dialog dialog = new Dialog(this);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.instruction_image_mix,
					null);

			ImageView image = (ImageView) layout
					.findViewById(R.id.CustomToastImageView);

			ImageButton displayButton = (ImageButton) layout
					.findViewById(R.id.Button_share);
			displayButton
					.setOnClickListener(new DismissDialogListener(
							this, dialog));

			// The window attributes are changed after setContentView and before show(), so the 90%
			// size is in place when the dialog appears.
			dialog.setContentView(layout);

			dialog.setTitle("Image Mix");
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = screenWidth;
			params.height = screenHeight;
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}
	}
	
	/**
	 * Same flow and sizing as showImageMixInstructions, but inflates the front-camera instruction
	 * layout and attaches a CloseDialogListener holding the dialog.
	 */
	final void showImageMixFrontInstructions() {
		if (PhotoCameraActivity.getBooleanPreference(this, "show_instruction", true)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int screenWidth = (int) (metrics.widthPixels * 0.9);
			int screenHeight = (int) (metrics.heightPixels * 0.9);
			Dialog dialog = new Dialog(this);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.instruction_image_mix_camera_front,
					null);

			ImageView image = (ImageView) layout
					.findViewById(R.id.CustomToastImageView);

			ImageButton displayButton = (ImageButton) layout
					.findViewById(R.id.Button_share);
			displayButton
					.setOnClickListener(new CloseDialogListener(
							this, dialog));

			dialog.setContentView(layout);

			dialog.setTitle("Image Mix");
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = screenWidth;
			params.height = screenHeight;
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}
	}
	
	/**
	 * diffStep is an EV amount in the units returned by getExposureCompensations; dividing by the
	 * compensation step turns it back into the camera's index, e.g. step 0.5 and diffStep -1 give
	 * index -2. The cast truncates toward zero, and an index outside min..max is ignored without
	 * touching the camera or the saved preference. The shared static parameters and the camera
	 * field must both be set before this or any other setter runs.
	 */
	public void setExposure(int diffStep) {
		float exposureCompensationStep = parameters
				.getExposureCompensationStep();
		int minEv = parameters.getMinExposureCompensation();
		int maxEv = parameters.getMaxExposureCompensation();
		int exposure = (int) (diffStep / exposureCompensationStep);
		if ((minEv <= exposure) && (exposure <= maxEv)) {
			/* EV値をカメラに設定 */
			parameters.setExposureCompensation(exposure);
			// setParameters pushes the whole shared parameter object, so any other edits already
			// made on it reach the camera at the same time.
			camera.setParameters(parameters);
			// The EV amount, not the camera index, is stored, as a string like every other setting
			// here.
			savePreference(this, "exposure",
					String.valueOf(diffStep));
		}
	}
	
	/**
	 * Stores every setting as a string under its key; commit() writes synchronously, so the call
	 * returns only after the preference file has been written.
	 */
	public void savePreference(final Context context,
			final String key, final String value) {
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedPreferences
				.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/*
     * カウントダウンしてから撮影する
     */
	public void takePictureWithCountdown(
			final Camera.ShutterCallback shutter,
			final Camera.PictureCallback raw, final Camera.PictureCallback post,
			final int count, IntCallback countdownCallback) {
		// The countdown runs on the calling thread: for count 3 the callback receives 3, 2 and 1,
		// each followed by a one-second sleep, then 0, so the call blocks about count seconds.
		// With count 0 the loop is skipped and only 0 is reported; an interrupted sleep is logged
		// and the countdown goes on.
		if (busy == false) {
			// busy is set before the countdown and stays set until processPicture or
			// processPictureWithOverlay clears it; any call made meanwhile returns without doing
			// anything.
			busy = true;
			for (int i = 0; i < count; i++) {
				if (countdownCallback != null)
					countdownCallback.onIndexChosen(count - i);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (countdownCallback != null) {
				countdownCallback.onIndexChosen(0);
			}

			/* 撮影後に呼ぶコールバックを保持する */
            if (camera != null) {
			    // post is not given to the camera but kept in postCallback, while raw fills the
			    // raw slot and rawPictureCallback the JPEG slot of takePicture. With no camera
			    // nothing is taken and busy stays true.
			    postCallback = post;
			    camera.takePicture(shutter, raw, rawPictureCallback);
            }
		} else {
			return;
		}
	}

	/**
	 * Accepts only values in the camera's supported list; anything else is ignored, and an
	 * accepted effect is saved under color_effect.
	 */
	public void setColorEffect(String colorEffect) {
		if (getColorEffects().contains(colorEffect)) {
			parameters.setColorEffect(colorEffect);
			camera.setParameters(parameters);
			savePreference(this, "color_effect",
					colorEffect);
		}
	}

	/**
	 * Writes the JPEG bytes unchanged, asks the media scanner to index the file, then reads the
	 * overlay bitmap from ImageMixSurfaceView after applyTransform. In this variant the overlay is
	 * drawn on top of the full camera image. The preview restart and the busy reset at the end run
	 * after both success and a caught IOException, since a capture leaves the camera preview
	 * stopped.
	 */
	void processPicture(byte[] data, Camera camera) {
        File file = new File(saveDirectory,
                dateFormat.format(new Date(System.currentTimeMillis())));
        try {
            // mkdirs creates the PoseCam folder and any missing parent; its result is not checked,
            // so a failure surfaces as an IOException when the stream below is opened.
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // The finally block closes the stream even when write fails; the exception then
            // reaches the outer catch and skips both previews and the merged file.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // ギャラリーに保存したことを通知する
            MediaScannerConnection.scanFile(this, new String[] {
                    file.toString()
            }, null, null);

            ImageMixSurfaceView.applyTransform();
            Bitmap mixBitmap = ImageMixSurfaceView.getMixBitmap();

            // The plain photo is previewed when merged previews are off or no usable overlay
            // exists, a null or recycled mix bitmap counting as none. With saveSynthFile false,
            // previewSynthFile true and an overlay present, neither branch shows a dialog.
            if (previewSynthFile == false || mixBitmap == null || mixBitmap.isRecycled() == true) {
                /* オーバーレイ画像のない場合はファイル画像のプレビューを呼び出す */
                LayoutInflater inflater = (LayoutInflater) this
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View layout = inflater
                        .inflate(R.layout.custom_toast, null);

                ImageView image = (ImageView) layout
                        .findViewById(R.id.CustomToastImageView);
                String imageString = file.toString();
                // The shown photo's path is also recorded as last_picture.
                if ("".equals(imageString) == false) {
                    image.setImageURI(Uri.parse(imageString));
                    savePreference(this, "last_picture", file.toString());
                }

                ImageButton displayButton = (ImageButton) layout
                        .findViewById(R.id.Button_share);
                // The share button gets a FileShareListener bound to the saved photo file.
                displayButton
                        .setOnClickListener(new FileShareListener(
                                this, file));

                // Sized to 90% of the screen in each direction, as in the instruction dialogs.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = (int) (metrics.widthPixels * 0.9);
                int screenHeight = (int) (metrics.heightPixels * 0.9);
                Dialog dialog = new Dialog(this);

                dialog.setContentView(layout);
                dialog.setTitle("Preview");
                WindowManager.LayoutParams params = dialog.getWindow()
                        .getAttributes();
                params.width = screenWidth;
                params.height = screenHeight;

                dialog.getWindow().setAttributes(params);
                dialog.show();
            }

            // The canvas size comes from the current picture size setting, and the decoded JPEG is
            // drawn at the origin without scaling, so the camera image fills the canvas when the
            // JPEG has that size.
            if (saveSynthFile == true && mixBitmap != null
                    && mixBitmap.isRecycled() == false) {
                /* 合成画像を保存 */
                // The canvas takes the camera's picture size, so overlay scaling and offsets are
                // all in full-resolution pixels.
                Camera.Size pictureSize = parameters.getPictureSize();

                // With "low", a 3264x2448 canvas takes about 16 MB as ARGB_4444 instead of about
                // 32 MB as ARGB_8888.
                Bitmap.Config bitmapParam = Bitmap.Config.ARGB_8888;
                if (imageMixQuality.equals("low") == true)
                    bitmapParam = Bitmap.Config.ARGB_4444;

                /* 合成画像を保持するビットマップ */
                Bitmap synthBitmap = Bitmap.createBitmap(pictureSize.width,
                        pictureSize.height, bitmapParam);
                Canvas synthCanvas = new Canvas(synthBitmap);

                /* カメラの画像を保持するビットマップを作成 */
                Bitmap cameraBitmap = BitmapFactory.decodeFile(file.toString());

                // camera_direction is written by openCamera during its scan; the empty default, as
                // on the pre-Gingerbread path that never writes it, means no mirroring.
                String panel = PhotoCameraActivity.getStringPreference(this, "camera_direction", "");
                if ("front".equals(panel) == true) {
                    /* フロントカメラはセルフィー扱いで左右反転する */
                    Matrix matrix = new Matrix();
                    // Scale -1 on x mirrors around x = 0, and translating by the width moves the
                    // result back into 0..width, e.g. pixel x = 0 of a 3264-wide image lands at x
                    // = 3264.
                    matrix.setScale(-1.0f, 1.0f);
                    matrix.postTranslate(cameraBitmap.getWidth(), 0.0f);

                    cameraBitmap = Bitmap.createBitmap(cameraBitmap,
                            0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix,
                            false);
                }

                /* カメラの画像を描画 */
                synthCanvas.drawBitmap(cameraBitmap, 0.0f, 0.0f, null);
                // The camera bitmap is recycled as soon as it is on the canvas, freeing its memory
                // before the overlay is scaled.
                cameraBitmap.recycle();

                /* オーバーレイの画像のサイズを計算 */
                int mixWidth = mixBitmap.getWidth();
                int mixHeight = mixBitmap.getHeight();
                float widthRatio = (float) synthBitmap.getWidth() / (float) mixWidth;
                float heightRatio = (float) synthBitmap.getHeight() / (float) mixHeight;
                // The smaller ratio keeps the overlay's aspect and fits it inside the canvas: an
                // 800x480 overlay on 3264x2448 gives ratios 4.08 and 5.1, so scale 4.08 and an
                // overlay of about 3264x1958 anchored at the top-left.
                float scale = widthRatio < heightRatio ? widthRatio : heightRatio;

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // filter true smooths the enlarged overlay; mixBitmap itself is left as it is, and
                // only the scaled copy is recycled after drawing.
                Bitmap mixBitmapScale = Bitmap.createBitmap(mixBitmap, 0, 0, mixWidth, mixHeight, matrix, true);
                mixWidth = mixBitmapScale.getWidth();
                mixHeight = mixBitmapScale.getHeight();

                /* 合成描画 */
                synthCanvas.drawBitmap(mixBitmapScale, 0.0f, 0.0f, null);
                mixBitmapScale.recycle();

                // For the front camera the whole composite is mirrored again; because the camera
                // image was mirrored once before drawing, it ends in its saved orientation while
                // the overlay ends mirrored.
                if ("front".equals(panel) == true) {
                    /* フロントカメラはセルフィー扱いとして左右反転する */
                    Matrix flipMatrix = new Matrix();
                    flipMatrix.setScale(-1.0f, 1.0f);
                    flipMatrix.postTranslate(synthBitmap.getWidth(), 0.0f);

                    synthBitmap = Bitmap.createBitmap(synthBitmap, 0, 0, synthBitmap.getWidth(),
                            synthBitmap.getHeight(), flipMatrix, false);
                }

                /* 合成画像を書き込む */
                String fileName = new StringBuilder().append(file.toString()
                        .replace(".jpg", "")).append("_synth.jpg")
                        .toString();
                // The merged name replaces ".jpg" in the photo path and appends _synth.jpg, so
                // <timestamp>.jpg becomes <timestamp>_synth.jpg in the same folder; quality 100
                // asks for the least lossy JPEG.
                OutputStream fos2 = new FileOutputStream(fileName);
                synthBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                fos2.close();
                synthBitmap = null;

                MediaScannerConnection.scanFile(this, new String[] {
                        fileName
                }, null, null);

                // Only this branch previews the merged file, with a SynthShareListener bound to
                // its path, and records that path as last_picture.
                if (previewSynthFile == true) {
                    /* 合成画像のプレビューを表示 */
                    LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater
                            .inflate(R.layout.custom_toast, null);

                    ImageView image = (ImageView) layout
                            .findViewById(R.id.CustomToastImageView);
                    if ("".equals(fileName) == false) {
                        image.setImageURI(Uri.parse(fileName));
                        savePreference(this, "last_picture", fileName);
                    }
                    ImageButton displayButton = (ImageButton) layout
                            .findViewById(R.id.Button_share);
                    displayButton
                            .setOnClickListener(new SynthShareListener(
                                    this, fileName));

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int screenWidth = (int) (metrics.widthPixels * 0.9);
                    int screenHeight = (int) (metrics.heightPixels * 0.9);
                    Dialog dialog = new Dialog(this);

                    dialog.setContentView(layout);
                    dialog.setTitle("Preview");
                    WindowManager.LayoutParams params = dialog.getWindow()
                            .getAttributes();
                    params.width = screenWidth;
                    params.height = screenHeight;

                    dialog.getWindow().setAttributes(params);
                    dialog.show();
                }
            }
        } catch (IOException e) {
            // An IOException from either write is only logged; the preview restart and busy reset
            // below still run.
            e.printStackTrace();
        }

        if (camera != null) {
            camera.startPreview();
        }
        busy = false;
    }

	/**
	 * Same supported-list check as the other setters; an accepted mode is saved under flash_mode.
	 */
	public void setFlashMode(String flashMode) {
		if (getFlashModes().contains(flashMode)) {
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
			savePreference(this, "flash_mode", flashMode);
		}
	}

	/**
	 * Variant where the overlay is the background: it is scaled to fit the picture first, then the
	 * camera image, shrunk by the frame ratio from ImageMixSurfaceView, is drawn over it at the
	 * frame's position. Saving, media scanning, previews, preview restart and the busy reset
	 * follow processPicture.
	 */
	void processPictureWithOverlay(byte[] data, Camera camera) {
        File file = new File(saveDirectory,
                dateFormat.format(new Date(System.currentTimeMillis())));
        try {
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // ギャラリーに保存したことを通知する
            MediaScannerConnection.scanFile(this, new String[] {
                    file.toString()
            }, null, null);

            ImageMixSurfaceView.applyTransform();
            Bitmap mixBitmap = ImageMixSurfaceView.getMixBitmap();

            // Unlike processPicture, the plain photo is also previewed when saveSynthFile is off,
            // so a shot saved without an IOException shows exactly one preview dialog, either this
            // one or the merged one.
            if (saveSynthFile == false || previewSynthFile == false || mixBitmap == null || mixBitmap.isRecycled() == true) {
                /* オーバーレイ画像のない場合はファイル画像のプレビューを呼び出す */
                LayoutInflater inflater = (LayoutInflater) this
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View layout = inflater
                        .inflate(R.layout.custom_toast, null);

                ImageView image = (ImageView) layout
                        .findViewById(R.id.CustomToastImageView);
                String imageString = file.toString();
                if ("".equals(imageString) == false) {
                    image.setImageURI(Uri.parse(imageString));
                    savePreference(this, "last_picture", file.toString());
                }

                ImageButton displayButton = (ImageButton) layout
                        .findViewById(R.id.Button_share);
                displayButton
                        .setOnClickListener(new FileShareListener(
                                this, file));

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = (int) (metrics.widthPixels * 0.9);
                int screenHeight = (int) (metrics.heightPixels * 0.9);
                Dialog dialog = new Dialog(this);

                dialog.setContentView(layout);
                dialog.setTitle("Preview");
                WindowManager.LayoutParams params = dialog.getWindow()
                        .getAttributes();
                params.width = screenWidth;
                params.height = screenHeight;

                dialog.getWindow().setAttributes(params);
                dialog.show();
            }

            if (saveSynthFile == true && mixBitmap != null
                    && mixBitmap.isRecycled() == false) {
                /* 合成画像を保存 */
                Camera.Size pictureSize = parameters.getPictureSize();

                Bitmap.Config bitmapParam = Bitmap.Config.ARGB_8888;
                if (imageMixQuality.equals("low") == true)
                    bitmapParam = Bitmap.Config.ARGB_4444;

                /* 合成画像を保持するビットマップ */
                Bitmap synthBitmap = Bitmap.createBitmap(pictureSize.width,
                        pictureSize.height, bitmapParam);
                Canvas synthCanvas = new Canvas(synthBitmap);

                /* オーバーレイの画像のサイズを計算 */
                int mixWidth = mixBitmap.getWidth();
                int mixHeight = mixBitmap.getHeight();
                float widthRatio = (float) synthBitmap.getWidth() / (float) mixWidth;
                float heightRatio = (float) synthBitmap.getHeight() / (float) mixHeight;
                // The same fit-inside scale as processPicture: the smaller ratio wins so the
                // background fits within the canvas.
                float scale = widthRatio < heightRatio ? widthRatio : heightRatio;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap mixBitmapScale = Bitmap.createBitmap(mixBitmap, 0, 0, mixWidth, mixHeight, matrix, true);
                mixWidth = mixBitmapScale.getWidth();
                mixHeight = mixBitmapScale.getHeight();
                // The background is drawn first so the camera image painted afterwards covers it
                // inside the frame area.
                synthCanvas.drawBitmap(mixBitmapScale, 0.0f, 0.0f, null);
                mixBitmapScale.recycle();
                mixBitmapScale = null;

                /* カメラの画像を保持するビットマップを作成 */
                Bitmap cameraBitmap = BitmapFactory.decodeFile(file.toString());

                String panel = PhotoCameraActivity.getStringPreference(this, "camera_direction", "");
                // Mirroring happens before scaling, so the frame ratio and offset below apply to
                // the already mirrored camera image.
                if ("front".equals(panel) == true) {
                    /* フロントカメラはセルフィー扱いとして左右反転する */
                    Matrix flipMatrix = new Matrix();
                    flipMatrix.setScale(-1.0f, 1.0f);
                    flipMatrix.postTranslate(cameraBitmap.getWidth(), 0.0f);

                    cameraBitmap = Bitmap.createBitmap(cameraBitmap,
                            0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), flipMatrix,
                            false);
                }

                /* カメラの画像の表示位置のサイズを計算 */
                float cameraRatio = ImageMixSurfaceView.getFrameRatio();
                // The frame ratio scales the full-resolution camera image, while the frame
                // position is in preview pixels and is converted to picture pixels below.
                int px = ImageMixSurfaceView.getFrameX();
                int py = ImageMixSurfaceView.getFrameY();
                Matrix cameraMatrix = new Matrix();
                cameraMatrix.setScale(cameraRatio, cameraRatio);
                Bitmap cameraBitmapScale = Bitmap.createBitmap(cameraBitmap,
                        0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), cameraMatrix,
                        false);
                // Each axis is scaled on its own, e.g. px 100 with a 3264-wide picture and a
                // 640-wide preview becomes 100 * 5.1 = 510; previewWidth and previewHeight must be
                // non-zero for this mapping to give a position.
                int pxp = (int) (px * ((float) pictureSize.width / (float) previewWidth));
                int pyp = (int) (py * ((float) pictureSize.height / (float) previewHeight));

                // The source rectangle is the whole scaled image and the destination has the same
                // size shifted by (pxp, pyp), so it is drawn unscaled, and parts beyond the canvas
                // edge are clipped.
                Paint paint = new Paint();
                /* 合成 */
                synthCanvas.drawBitmap(cameraBitmapScale, new Rect(0, 0,
                        cameraBitmapScale.getWidth(), cameraBitmapScale.getHeight()), new Rect(
                        0 + pxp, 0 + pyp, cameraBitmapScale.getWidth() + pxp,
                        cameraBitmapScale.getHeight() + pyp), paint);
                cameraBitmapScale.recycle();

                // As in processPicture, the front-camera composite is mirrored again, which
                // returns the camera part to its saved orientation and mirrors the background and
                // the frame position.
                if ("front".equals(panel) == true) {
                    /* フロントカメラはセルフィー扱いとして左右反転する */
                    Matrix flipMatrix2 = new Matrix();
                    flipMatrix2.setScale(-1.0f, 1.0f);
                    flipMatrix2.postTranslate(synthBitmap.getWidth(), 0.0f);

                    synthBitmap = Bitmap.createBitmap(synthBitmap, 0, 0, synthBitmap.getWidth(),
                            synthBitmap.getHeight(), flipMatrix2, false);
                }

                /* 合成画像を書き込む */
                String fileName = new StringBuilder().append(file.toString()
                        .replace(".jpg", "")).append("_synth.jpg")
                        .toString();
                OutputStream fos2 = new FileOutputStream(fileName);
                synthBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                fos2.close();
                synthBitmap = null;

                MediaScannerConnection.scanFile(this, new String[] {
                        fileName
                }, null, null);

                if (previewSynthFile == true) {
                    /* 合成画像のプレビューを表示 */
                    LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater
                            .inflate(R.layout.custom_toast, null);

                    ImageView image = (ImageView) layout
                            .findViewById(R.id.CustomToastImageView);
                    if ("".equals(fileName) == false) {
                        image.setImageURI(Uri.parse(fileName));
                        savePreference(this, "last_picture", fileName);
                    }
                    ImageButton displayButton = (ImageButton) layout
                            .findViewById(R.id.Button_share);
                    displayButton
                            .setOnClickListener(new SynthShareListener(
                                    this, fileName));

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int screenWidth = (int) (metrics.widthPixels * 0.9);
                    int screenHeight = (int) (metrics.heightPixels * 0.9);
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(layout);
                    dialog.setTitle("Preview");
                    WindowManager.LayoutParams params = dialog.getWindow()
                            .getAttributes();
                    params.width = screenWidth;
                    params.height = screenHeight;

                    dialog.getWindow().setAttributes(params);
                    dialog.show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (camera != null) {
            camera.startPreview();
        }
        busy = false;
    }

	/**
	 * Raw list from Camera.Parameters; the setters call contains on these lists to reject values
	 * the camera does not offer.
	 */
	public List getColorEffects() {
		return parameters.getSupportedColorEffects();
	}

	/**
	 * Also keeps autoFocusEnabled true exactly when the new mode is "auto"; the flag is updated
	 * before the parameters are pushed to the camera.
	 */
	public void setFocusMode(String focusMode) {
		if (getFocusModes().contains(focusMode)) {
			if ("auto".equals(focusMode)) {
				autoFocusEnabled = true;
			} else
				autoFocusEnabled = false;
			parameters.setFocusMode(focusMode);
			camera.setParameters(parameters);
			savePreference(this, "focus_mode", focusMode);
		}
	}

	public List getFlashModes() {
		return parameters.getSupportedFlashModes();
	}

	public void setSceneMode(String sceneMode) {
		if (getSceneModes().contains(sceneMode)) {
			parameters.setSceneMode(sceneMode);
			camera.setParameters(parameters);
			savePreference(this, "scene_mode", sceneMode);
		}
	}

	public List getFocusModes() {
		return parameters.getSupportedFocusModes();
	}

	public void setWhiteBalance(String whiteBalance) {
		if (getWhiteBalanceModes().contains(whiteBalance)) {
			parameters.setWhiteBalance(whiteBalance);
			camera.setParameters(parameters);
			savePreference(this, "white_balance",
					whiteBalance);
		}
	}

	public List getSceneModes() {
		return parameters.getSupportedSceneModes();
	}

	/**
	 * The accepted value is saved under the key anti_binding, which is the key any code restoring
	 * this setting has to read.
	 */
	protected void setAntibanding(String antibanding) {
		if (getAntibandingModes().contains(antibanding)) {
			parameters.setAntibanding(antibanding);
			camera.setParameters(parameters);
			savePreference(this, "anti_binding",
					antibanding);
		}
	}

	public List getWhiteBalanceModes() {
		return parameters.getSupportedWhiteBalance();
	}

	/**
	 * Unlike the other setters, the value is not checked against getIsoValues; it is written to
	 * the string key iso, pushed to the camera and saved.
	 */
	public void setIso(String iso) {
		parameters.set("iso", iso);
		camera.setParameters(parameters);
		savePreference(this, "iso", iso);
	}

	public List getAntibandingModes() {
		return parameters.getSupportedAntibanding();
	}

	/**
	 * The iso-values key holds a comma-separated list, e.g. "auto,100,200" splits into three
	 * entries; null means the camera parameters carry no such key.
	 */
	public String[] getIsoValues() {
		String values = parameters.get("iso-values");
		if (values == null)
			return null;
		else
			return values.split(",");
	}

	public int[] getExposureCompensations() {
		// The flattened parameter string is logged only when non-empty, as a record of everything
		// the camera reports.
		String plat = parameters.flatten();
		if (plat.length() > 0)
			Log.d("composecamera", plat);

		List<Integer> exposureCompensations = new ArrayList<Integer>();
		int minValue = parameters.getMinExposureCompensation();
		int maxValue = parameters.getMaxExposureCompensation();
		float multiply = parameters.getExposureCompensationStep();

		// Each compensation index from min to max becomes an EV amount index * step, truncated
		// toward zero by the int cast. With min -4, max 4 and step 0.5 the amounts are -2, -1, -1,
		// 0, 0, 0, 1, 1, 2. Both limits being 0 means no compensation range, and null is returned.
		if (minValue != 0 || maxValue != 0) {
			/* 値を場合分け */
			int count = maxValue - minValue + 1;
			for (int i = 0; i < count; i++) {
				int val = (int) ((minValue + i) * multiply);
				exposureCompensations.add(val);
			}
			// The HashSet drops the duplicates, leaving -2, -1, 0, 1, 2 in the example, but loses
			// their order, so the sort with IntegerComparator below is what fixes the order of the
			// returned array.
			HashSet<Integer> unique = new HashSet<Integer>();
			unique.addAll(exposureCompensations);
			Integer[] exposureArray = unique.toArray(new Integer[0]);

			List<Integer> exList = new ArrayList<Integer>();

			/* ソート */
			int[] ret = new int[exposureArray.length];
			for (int i = 0; i < ret.length; i++) {
				exList.add(exposureArray[i]);
			}
			Collections.sort(exList, new IntegerComparator(this));
			for (int i = 0; i < ret.length; i++) {
				ret[i] = exList.get(i);
			}
			return ret;
		} else
			return null;
	}

	/* カウントダウンなしで撮影する */
	public void takePicture() {
		// count 0 means no countdown and no callback calls; photoPictureCallback becomes the
		// stored post callback, and no shutter or raw callback is passed to the camera.
		takePictureWithCountdown(null, null, photoPictureCallback, 0, null);
	}

	/*
     * (非 Javadoc) カメライベントハンドラと写真保存先フォルダを初期化するサーフェイスを作成
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is shown; FEATURE_NO_TITLE is requested before
		// setContentView because the platform rejects window features requested after content is
		// set.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* レイアウトxmlを読み込む */
		setContentView(R.layout.camera_preview);

		linearlayoutCameraMenu = (LinearLayout) findViewById(R.id.linearlayout_camera_menu);
		linearlayoutComposeMenu = (LinearLayout) findViewById(R.id.linearlayout_compose_menu);

		/* SurfaceViewを取得する */
		cameraSurfaceView = (SurfaceView) findViewById(R.id.camera_view);

		/* Surfaceに関するあれこれ */
		surfaceHolder = cameraSurfaceView.getHolder();
		// The callback object receives the surface created, changed and destroyed events;
		// SURFACE_TYPE_PUSH_BUFFERS is the surface type older platforms need for a camera preview.
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		/* 各カメラパラメータを取得するためのviewを設定 */
		cameraParameterLayout = (RelativeLayout) findViewById(R.id.camera_parameter_layout);
		// The parameter panel sits above the preview but starts hidden, and each label starts with
		// a --- placeholder.
		cameraParameterLayout.bringToFront();
		cameraParameterLayout.setVisibility(SurfaceView.INVISIBLE);

		sceneTextView = (TextView) findViewById(R.id.camera_parameter_scene);
		sceneTextView.setText("Scene: ---");
		whiteBalanceTextView = (TextView) findViewById(R.id.camera_parameter_wb);
		whiteBalanceTextView.setText("White Balance: ---");
		focusTextView = (TextView) findViewById(R.id.camera_parameter_focus);
		focusTextView.setText("Focus: ---");
		colorTextView = (TextView) findViewById(R.id.camera_parameter_color);
		colorTextView.setText("Color: ---");
		flashTextView = (TextView) findViewById(R.id.camera_parameter_flash);
		flashTextView.setText("Flash: ---");
		antibandingTextView = (TextView) findViewById(R.id.camera_parameter_antibinding);
		antibandingTextView.setText("Antibinding: ---");
		isoTextView = (TextView) findViewById(R.id.camera_parameter_iso);
		isoTextView.setText("ISO: ---");
		evTextView = (TextView) findViewById(R.id.camera_parameter_ev);
		evTextView.setText("EV: ---");

		// Eight camera setting entries; CameraSettingsItemClickListener receives the same array
		// that the adapter displays.
		MenuEntry[] cameraMenuItems = {
				new MenuEntry(this, 0, "Scene"),
				new MenuEntry(this, 0, "WB"),
				new MenuEntry(this, 0, "Focus"),
				new MenuEntry(this, 0, "Color"),
				new MenuEntry(this, 0, "Flash"),
				new MenuEntry(this, 0, "Antbnd"),
				new MenuEntry(this, 0, "ISO"),
				new MenuEntry(this, 0, "EV") };
		GridView cameraMenuGridView = (GridView) findViewById(R.id.camera_menu_gridview);
		cameraMenuGridView.setAdapter(new MenuItemAdapter(this, this,
				R.layout.menu_item, cameraMenuItems));
		cameraMenuGridView
				.setOnItemClickListener(new CameraSettingsItemClickListener(
						this, cameraMenuItems));

		// Four compose entries, with ImageMixMenuItemClickListener receiving the same array the
		// adapter displays.
		MenuEntry[] composeMenuItems = {
				new MenuEntry(this, 0, "Image Mix"),
				new MenuEntry(this, 0, "Fibonacci"),
				new MenuEntry(this, 0, "Sensors"),
				new MenuEntry(this, 0, "Grid") };
		GridView composeMenuGridView = (GridView) findViewById(R.id.compose_menu_gridview);
		composeMenuGridView.setAdapter(new MenuItemAdapter(this, this,
				R.layout.menu_item, composeMenuItems));
		composeMenuGridView
				.setOnItemClickListener(new ImageMixMenuItemClickListener(this,
						composeMenuItems));

		/* 写真撮影ボタン */
		final ImageButton recordButton = (ImageButton) findViewById(R.id.Button_rec);
		recordButton.setOnClickListener(recordClickListener);

		/* オーバーレイ表示ボタン */
		final ImageButton displayButton = (ImageButton) findViewById(R.id.Button_disp);
		displayButton.setOnClickListener(displayClickListener);

		/* センサーを取得 */
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// All four overlay views are raised above the preview and start invisible.
		imageMixView = (ImageMixSurfaceView) findViewById(R.id.imagemix_view);
		imageMixView.bringToFront();
		imageMixView.setVisibility(SurfaceView.INVISIBLE);

		gridView = (GridSurfaceView) findViewById(R.id.grid_view);
		gridView.bringToFront();
		gridView.setVisibility(SurfaceView.INVISIBLE);
		fibonacciView = (FibonacciSurfaceView) findViewById(R.id.fibonacci_view);
		fibonacciView.bringToFront();
		fibonacciView.setVisibility(SurfaceView.INVISIBLE);
		sensorView = (SensorSurfaceView) findViewById(R.id.sensor_view);
		sensorView.bringToFront();
		sensorView.setVisibility(SurfaceView.INVISIBLE);

		/* ズーム用のレイアウトを追加 */
		Camera camera = openCamera();
		// This local camera hides the field. It is opened only to read zoom support and released
		// below, before the surface callback opens the camera for preview. Without a camera the
		// screen has nothing to show and closes.
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters param = camera.getParameters();
		// The zoom bar is built only when zoom is supported and the maximum zoom index is above 4.
		if (param.isZoomSupported() == true) {
			linearlayoutControlsMenu = (LinearLayout) findViewById(R.id.linearlayout_controls_menu);
			int zoomMax = param.getMaxZoom();

			if (zoomMax > 4) {
				/* ズームバーを表示するボタン */
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				zoomControlView = inflater
						.inflate(R.layout.zoomcontrolview, null);
				zoomSeekBar = (SeekBar) zoomControlView
						.findViewById(R.id.ZoomSeekBar);
				// The seek bar covers zoomMax - 4 positions, e.g. a maximum zoom of 30 gives a bar
				// from 0 to 26.
				zoomSeekBar.setMax(zoomMax - 4);
				zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(
						this));

				// The zoom button, with a VisibilityToggleListener, goes into the controls menu
				// first and the bar after it; the bar starts invisible.
				ImageButton zoomButton = new ImageButton(this);
				zoomButton.setOnClickListener(new VisibilityToggleListener(
						this));
				zoomButton.setImageResource(R.drawable.action_search);
				zoomButton.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				linearlayoutControlsMenu.addView(zoomButton);
				/* ズーム用のレイアウトをレイアウトの下部に追加する */
				linearlayoutControlsMenu.addView(zoomControlView);
				zoomControlView.setVisibility(SurfaceView.INVISIBLE);
			}
		}
		// Releasing here frees the camera before any later open for the preview; each path that
		// passes the null check reaches this release.
		camera.release();

		// Compose settings are read last, with defaults of low quality, no merged file and a
		// preview of the merged file.
		imageMixQuality = PhotoCameraActivity
				.getStringPreference(this, "image_mix_quality", "low");
		saveSynthFile = PhotoCameraActivity
				.getBooleanPreference(this, "image_mix_save_synth_file", false);
		previewSynthFile = PhotoCameraActivity
				.getBooleanPreference(this, "image_mix_preview_synth_file", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu items are handled; every selection is reported as consumed by returning true.
		switch (item.getItemId()) {
		}
		return true;
	}

	@Override
	protected void onPause() {
		// One unregisterListener(this) call removes this activity from every sensor, and both
		// flags are cleared so the next onResume starts from a clean state.
		super.onPause();
		/* 加速度センサーが動いていたら動作終了する */
		if (magneticRegistered || gravityRegistered) {
			sensorManager.unregisterListener(this);
			magneticRegistered = false;
			gravityRegistered = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* センサーでの画像の向きを取得 */
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

		// Every magnetic-field and accelerometer sensor in the list is registered at UI rate; if a
		// device lists several of one type, each of them feeds onSensorChanged.
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_UI);
				magneticRegistered = true;
			}
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_UI);
				gravityRegistered = true;
			}
		}
	}

	/**
	 * Returns null when no camera can be opened, since open failures are swallowed. Up to Froyo
	 * only Camera.open() is used, which opens the back camera; from Gingerbread the available
	 * cameras are scanned.
	 */
	public Camera openCamera() {
		Camera c = null;

		// FROYO is API 8 and GINGERBREAD API 9, so the two branches together cover every version.
		if (getSdkVersion() <= Build.VERSION_CODES.FROYO) {
			/* SDK 8以前の場合は何もせずに背面カメラを開く */
			try {
				c = Camera.open();
			} catch (Exception e) {
				/* なにもしない */
			}

		} else if (getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			int cameraCount = Camera.getNumberOfCameras();

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraIndex = -1;
			/* 背面カメラを優先し、なければ前面カメラを使う */
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				// A back camera wins at once and ends the scan; a front camera is remembered but
				// the scan continues, so without a back camera the last front one is used.
				// camera_direction is rewritten at each match, so after the loop it names the
				// camera chosen.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					savePreference(this, "camera_direction",
							"back");
					cameraIndex = i;
					break;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					savePreference(this, "camera_direction",
							"front");
					cameraIndex = i;
				}
			}

			// cameraIndex stays -1 when no camera faces back or front, and then nothing is opened.
			if (cameraIndex >= 0) {
				try {
					c = Camera.open(cameraIndex);
				} catch (Exception e) {
				}
			}
		}

		return c;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent datas) {
		// Cancelled or failed picks are ignored.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 4;

		switch (requestCode) {
		// Request 1 is a picture pick: the returned content Uri is resolved to a file path through
		// the DATA column, the image is loaded into the mix view, which is then shown, and the
		// path is saved as last_selected_picture.
		case 1:
			try {
				ContentResolver cr = getContentResolver();
				String[] columns = { MediaColumns.DATA };
				Cursor c = cr.query(datas.getData(), columns, null, null,
						null);
				if (c != null) {
					// Only the first row is read; for an empty cursor getString throws, and the
					// catch below logs it.
					c.moveToFirst();
					String imagePath = c.getString(0);
					c.close();
					if ("".equals(imagePath) == false) {
						imageMixView.loadImage(imagePath);

						imageMixView.setVisible(true);
						imageMixView.setVisibility(SurfaceView.VISIBLE);
						savePreference(this, "last_selected_picture",
								imagePath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Accuracy changes need no handling here; unreliable readings are filtered per event in
	 * onSensorChanged.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/* 地磁気のデータ書き込み用 */
	float[] geomagnetic = new float[3];
	/* 重力センサーのデータ書き込み用 */
	float[] gravity = new float[3];
	/* 重力センサーと磁気センサーのデータから求めた向き */
	float[] orientation = new float[3];

	/* 加速度センサーと地磁気センサーの値から端末の向きを求めてセンサービューに渡す */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings flagged unreliable are dropped; each event's values are cloned because the
		// platform may reuse the event's array for later events.
		if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				gravity = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = event.values.clone();
				break;
			}

			// Both arrays start as three zeros and are only replaced by cloned arrays, so this
			// check always passes and an orientation is computed from the first event, before both
			// sensors have reported.
			if (geomagnetic != null && gravity != null) {
				// The 4x4 size is one of the two sizes getRotationMatrix and remapCoordinateSystem
				// accept, the other being 3x3.
				float[] inR = new float[16];
				float[] I = new float[16];
				float[] outR = new float[16];
				// 重力センサーと地磁気センサーから回転行列をとる
				SensorManager.getRotationMatrix(inR, I, gravity, geomagnetic);
				// 現在の画面の向き (縦/横)に合わせて、回転行列を補正
				SensorManager.remapCoordinateSystem(inR,
						SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				// 向きベクトルをMap依存の形式に変換
				SensorManager.getOrientation(outR, orientation);

				// After getOrientation the array holds azimuth, pitch and roll in radians; the
				// same array object is passed each time and is overwritten by the next event.
				sensorView.setOrientation(orientation);
			}
		}
	}
}
