/*
 * Overlays a semi-transparent picture above another media surface and lets the user erase parts of
 * it, flip it, and scale or move it. loadImage decodes a file into mixBitmap plus two copies,
 * displayBitmap and maskBitmap. A render thread started in surfaceCreated redraws every 618 ms
 * through draw and drawContent: it clears the current erase stroke out of maskBitmap, then shows
 * maskBitmap scaled by scale at offsetX, offsetY. applyTransform bakes the same scale and offset
 * into mixBitmap, which getMixBitmap hands out. The bitmaps, transform values and mode flags are
 * static, so every instance shares them, and surfaceDestroyed stops the thread before recycling
 * and resetting them.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

class ImageMixSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * The render loop runs while this is non-null. It is volatile so the loop sees the null that
	 * surfaceDestroyed writes from another thread.
	 */
	private volatile Thread renderThread;
	private SurfaceHolder surfaceHolder;
	private int surfaceWidth;
	private int surfaceHeight;
	private GestureDetector gestureDetector;
	/**
	 * Stays empty until loadImage runs, and drawContent draws nothing while it is empty.
	 * setVisible reloads the image from this path.
	 */
	private String imagePath = "";
	/**
	 * Static and overwritten by each constructor, so all instances and the static applyTransform
	 * use the context of the most recently constructed view.
	 */
	private static Context context;
	private boolean visible = false;
	/** 画像が左右反転しているかどうか*/
	private boolean flipped = false;
	/** タッチで消すための領域座標情報 */
	public Path erasePath = new Path();

	/** スケール済み透明化合成画像 */
	private static Bitmap mixBitmap;
	/** スケール込み表示用画像 */
	private static Bitmap displayBitmap;
	/** スケール前透明化合成画像（アルファチャンネル編集済み）*/
	static Bitmap maskBitmap = null;
	/** 画像比率 */
	static float scale = 1.0f;
	/** 画像の表示位置オフセットX */
	static int offsetX = 0;
	/** 画像の表示位置オフセットY */
	static int offsetY = 0;
	/** スケール編集位置X */
	int panX = 0;
	/** スケール編集位置Y */
	int panY = 0;
	/** 画像編集Dirtyフラグ */
	static boolean imageDirty = false;

	/**
	 * All three constructors do the same setup. The transparent surface format lets undrawn pixels
	 * show what lies beneath, this view receives the surface callbacks, and the media-overlay Z
	 * order places the surface above another media surface.
	 */
	public ImageMixSurfaceView(Context context) {
		super(context);
		ImageMixSurfaceView.context = context;
		surfaceHolder = getHolder();
		// フォーマットを透過表現形式に変更
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	public ImageMixSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ImageMixSurfaceView.context = context;
		surfaceHolder = getHolder();
		// フォーマットを透過表現形式に変更
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	public ImageMixSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ImageMixSurfaceView.context = context;
		surfaceHolder = getHolder();
		// フォーマットを透過表現形式に変更
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	/**
	 * 現在ロードされている透明化合成済み画像のミューテートBitmapを取得します。
	 */
	public static Bitmap getMixBitmap() {
		// Returns the shared bitmap itself. applyTransform, flipImage, setVisible and
		// surfaceDestroyed replace or recycle it, so check isRecycled before using it.
		return mixBitmap;
	}

	/** 四角く消す。 */
	private void clearRect(Canvas canvas, RectF r) {
		// SRC mode writes the paint's fully transparent color over the destination instead of
		// blending with it, so the rectangle's pixels end up with alpha 0.
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		paint.setStyle(Style.FILL);
		canvas.drawRect(r, paint);
	}

	/** 丸く消す。 */
	private void clearCircle(Canvas canvas, RectF r) {
		// Uses the same transparent SRC fill as clearRect, but over the circle inscribed in the
		// width of r.
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		paint.setStyle(Style.FILL);
		// The radius is half the width of the padded bounds. A stroke 100 px wide gives bounds 130
		// wide and a circle of radius 65.
		canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
	}

	/** 消しゴムモードのON/OFFを設定 */
	private static boolean eraseMode = false;

	/**
	 * Erase mode and the crop frame exclude each other. Switching erase on hides the frame;
	 * switching it off leaves the frame flag alone.
	 */
	public static void toggleEraseMode() {
		eraseMode = !eraseMode;
		if (eraseMode) {
			showCropFrame = false;
		}
	}

	/** 切り抜き枠の表示フラグ */
	static boolean showCropFrame = false;

	/** 切り抜き枠の表示状態を切り替え */
	public static void toggleCropFrame() {
		// Showing the frame turns erase mode off, so touches go back to the gesture detector.
		showCropFrame = !showCropFrame;
		if (showCropFrame) {
			eraseMode = false;
		}
	}

	public static boolean isCropFrameShown() {
		return showCropFrame;
	}

	/**
	 * 切り抜き枠屈指Ｘ座標
	 */
	static int frameX = 1;
	/**
	 * 切り抜き枠屈指Ｙ座標
	 */
	static int frameY = 1;

	/**
	 * 切り抜き枠の辺の長さの比率（０．０〜１．０）
	 */
	static float frameRatio = 0.618f;

	/** 切り抜き枠横方向屈指位置取得 */
	public static int getFrameX() {
		return frameX;
	}

	/** 切り抜き枠縦方向屈指位置取得 */
	public static int getFrameY() {
		return frameY;
	}
	/** 切り抜き枠の比率取得 */
	public static float getFrameRatio() {
		return frameRatio;
	}

	/**
	 * 透明化合成済み画像にスケールとオフセットを適用します。はみ出る
	 * 部分は切り抜かれます。
	 */
	public static void applyTransform() {
		// Does nothing when no image is loaded or when setVisible has recycled it.
		if (mixBitmap != null && !mixBitmap.isRecycled()) {
			// While this is true, drawContent skips erasing and drawing the image.
			processing = true;
			// 最初の一枚とその後幅を維持する
			if (maskBitmap == null || maskBitmap.isRecycled()) {
				// maskBitmap is copied only when it is missing, so each call scales the same
				// unscaled mask rather than the previous result. Scale 1.5 applied twice still
				// gives 1.5, not 2.25.
				maskBitmap = mixBitmap.copy(Config.ARGB_8888, true);
			}
			Display d = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int w = d.getWidth();
			int h = d.getHeight();

			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Recycled before reassignment; until the cropped copy replaces it below, mixBitmap is
			// the scaled intermediate.
			mixBitmap.recycle();
			mixBitmap = Bitmap.createBitmap(maskBitmap, 0, 0,
					maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, false);

			int origWidth = maskBitmap.getWidth();
			int origHeight = maskBitmap.getHeight();
			int scaledWidth = mixBitmap.getWidth();
			int scaledHeight = mixBitmap.getHeight();

			// The output keeps the mask's size. For example, an 800x600 mask at scale 1.5 gives a
			// 1200x900 intermediate drawn at offset (-100, -50), and only the part inside 0..800
			// by 0..600 survives.
			Bitmap fixed = Bitmap.createBitmap(origWidth, origHeight,
					Config.ARGB_8888);
			Canvas canvas = new Canvas(fixed);
			Paint paint = new Paint();
			// スケール後の画像の範囲
			Rect src = new Rect(0, 0, scaledWidth, scaledHeight);
			// 切り抜かれた出力先のサイズ
			Rect dst = new Rect(offsetX, offsetY, scaledWidth + offsetX,
					scaledHeight + offsetY);
			canvas.drawBitmap(mixBitmap, src, dst, paint);

			mixBitmap = fixed.copy(Config.ARGB_8888, true);
			fixed.recycle();
			processing = false;
		}
	}

	/**
	 * サーフェスサイズを実際のディスプレイサイズに合わせます。
	 */
	private void resizeSurface() {
		// Sizes the surface and the parent view to the default display. The parent must be a View
		// that already has layout params. Only surfaceCreated calls this.
		Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		// ディスプレイサイズのLayoutParamsを作る
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(width,
				height);
		// 作ったLayoutParamsをSurfaceとSurfaceViewの親となっている
		// レイアウトに設定する
		surfaceHolder.setFixedSize(layout.width, layout.height);
		surfaceHolder.setSizeFromLayout();
		View group = (View) getParent();
		group.getLayoutParams().width = layout.width;
		group.getLayoutParams().height = layout.height;
		group.requestLayout();
	}

	/** 画像変換処理中フラグ */
	static boolean processing = false;

	protected void drawContent(Canvas canvas) {
		// Nothing is drawn until loadImage has set a path, or while mixBitmap is missing or
		// recycled, even though the image shown comes from maskBitmap.
		if (!"".equals(imagePath) && mixBitmap != null
				&& !mixBitmap.isRecycled()) {
			// This white 30 px paint draws the offset readout at (100, 100) and the image; the
			// crop frame later reuses it after recoloring it.
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(30);
			String dx = String.valueOf(offsetX);
			String dy = String.valueOf(offsetY);
			String deltaText = dx + "," + dy;
			canvas.drawText(deltaText, 100, 100, p);

			if (!processing) {

				// The erase stroke goes into maskBitmap on every frame. erasePath is reset only
				// when a new touch begins, so the same stroke is drawn again each frame, and
				// clearing pixels to alpha 0 twice leaves them unchanged.
				if (eraseMode && maskBitmap != null && !maskBitmap.isRecycled()) {
					Canvas maskCanvas = new Canvas(maskBitmap);
					// 実際にalphaを0にするためのパスを描画する
					strokePath(maskCanvas, erasePath, scale);
					// The image_mix_erase_mode preference adds a fill on top of the stroke. Rect
					// clears the stroke's bounding box and Circle clears the circle inside it,
					// both grown by 15 px per side. Any other value, including the default Draw,
					// clears only the stroke.
					final String MODE = PhotoCameraActivity.getStringPreference(context,
							"image_mix_erase_mode", "Draw");
					if ("Rect".equals(MODE)) {
						RectF r = new RectF();
						erasePath.computeBounds(r, true);
						// isEmpty is true when either the width or the height is zero. In that
						// case a tap, or a stroke that is exactly horizontal or vertical, clears
						// only the stroke itself.
						if (!r.isEmpty()) {
							r.left -= 15.0f;
							r.right += 15.0f;
							r.top -= 15.0f;
							r.bottom += 15.0f;
							clearRect(maskCanvas, r);
						}
					} else if ("Circle".equals(MODE)) {
						RectF r = new RectF();
						erasePath.computeBounds(r, true);
						if (!r.isEmpty()) {
							r.left -= 15.0f;
							r.right += 15.0f;
							r.top -= 15.0f;
							r.bottom += 15.0f;
							clearCircle(maskCanvas, r);
						}
					}
				}

				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);

				// displayBitmap is rebuilt from maskBitmap every frame at the current scale, so
				// erases and scale changes show on the next frame. It must already exist, which
				// loadImage ensures.
				displayBitmap.recycle();
				displayBitmap = Bitmap.createBitmap(maskBitmap, 0, 0,
						maskBitmap.getWidth(), maskBitmap.getHeight(), matrix,
						false);

				// オフセット位置に画像を描画する
				canvas.drawBitmap(displayBitmap, offsetX, offsetY, p);

				// 切り抜き範囲の表示
				if (showCropFrame) {
					p.setTextSize(30);
					p.setColor(Color.CYAN);
					p.setAlpha(0xcc);
					String fx = String.valueOf(frameX);
					String fy = String.valueOf(frameY);
					String frameText = fx + "," + fy;
					canvas.drawText(frameText, 100, 200, p);

					// The frame is sized from the unscaled mask and frameRatio: an 800x600 mask at
					// 0.5 gives 400x300 with its corner at frameX, frameY. The paint keeps its
					// default fill style, so the frame is a filled rectangle at alpha 0xcc.
					int frameW = (int) (maskBitmap.getWidth() * frameRatio);
					int frameH = (int) (maskBitmap.getHeight() * frameRatio);

					canvas.drawRect(frameX, frameY, frameX + frameW, frameY
							+ frameH, p);

				}
			}
		}
	}

	/**
	 * Draws the path as a round-capped, fully transparent SRC stroke, clearing a band to alpha 0.
	 * The width is 30 px times scale, so at scale 2 the band is 60 px wide.
	 */
	public void strokePath(Canvas c, Path path, float scale) {
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		paint.setStyle(Style.STROKE);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeWidth(30.0f * scale);
		c.drawPath(path, paint);
	}

	/**
	 * Decodes the file, fits it into PhotoCameraActivity's image size keeping aspect, and applies
	 * the transparency preference. getPreviewWidth and getPreviewHeight must be non-zero or the
	 * sample-size division throws. A missing file, an empty path or a file that does not decode
	 * leaves the bitmaps unchanged.
	 */
	public void loadImage(String imagePath) {
		this.imagePath = imagePath;
		File tempFile = new File(this.imagePath);
		if (tempFile.exists() && !"".equals(imagePath)) {

			int sourceImageWidth = PhotoCameraActivity.getPreviewWidth();
			int sourceImageHeight = PhotoCameraActivity.getPreviewHeight();

			BitmapFactory.Options options = new BitmapFactory.Options();

			// image_mix_quality defaults to low, which asks the decoder for ARGB_4444. The same
			// config is also used later for alphaBitmap.
			if ("low".equals(PhotoCameraActivity.getStringPreference(context,
					"image_mix_quality", "low"))) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			} else {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}

			// 画像のサイズが取得できるようにしてロード
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// Each axis's sample factor is its size ratio plus one, and the larger one is used. A
			// 4000x3000 file with an 800x600 preview gives 4000/800+1 = 6 and 3000/600+1 = 6.
			int sW = (options.outWidth / sourceImageWidth) + 1;
			int sH = (options.outHeight / sourceImageHeight) + 1;
			options.inSampleSize = (sW > sH ? sW : sH);
			options.inJustDecodeBounds = false;
			Bitmap source = BitmapFactory.decodeFile(imagePath, options);
			if (source == null) {
				return;
			}

			// 画像を画面サイズにあわせてスケール
			int origW = source.getWidth();
			int origH = source.getHeight();
			// This local scale hides the static field, so loading never changes the static scale.
			// It fits the decoded image inside the preview: a 666x500 image gives min(1.20, 1.2) =
			// 1.2.
			float scale = Math.min((float) sourceImageWidth / origW,
					(float) sourceImageHeight / origH);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			// After the full decode, outWidth and outHeight hold the decoded, sampled size rather
			// than the file's size.
			int sampledWidth = options.outWidth;
			int sampledHeight = options.outHeight;

			Bitmap scaledSource = Bitmap.createBitmap(source, 0, 0, origW,
					origH, matrix, true);

			// 画像の再ロード終了
			imageDirty = false;

			Bitmap alphaBitmap = null;

			// 画像の縦横比を保って親レイアウトのサイズを合わせる
			int imgW = sourceImageWidth;
			int imgH = sourceImageHeight;
			float rw = (float) imgW / options.outWidth;
			float rh = (float) imgH / options.outHeight;
			// sca is the same fit factor computed from the decoded size, and the parent view is
			// resized to the fitted image size.
			float sca = (rw < rh ? rw : rh);

			View group = (View) getParent();
			// 画像の半透明度をPreferenceから設定する
			int defaultTransparency = 50;
			final String VALUE = PhotoCameraActivity.getStringPreference(context,
					"image_mix_transparency", String.valueOf(defaultTransparency));
			int alpha;
			if (!"".equals(VALUE)) {
				// The preference is a percentage mapped to 0..255 with integer division, so 50
				// gives 127. An empty string falls back to 119, and a non-numeric string throws
				// NumberFormatException.
				alpha = Integer.valueOf(VALUE) * 255 / 100;
			} else {
				alpha = 119;
			}

			group.getLayoutParams().width = (int) (sampledWidth * sca);
			group.getLayoutParams().height = (int) (sampledHeight * sca);
			group.requestLayout();

			// alphaBitmap has the full preview size. The image is drawn with the chosen alpha into
			// its top-left box, sized like the parent view, and the rest stays transparent.
			alphaBitmap = Bitmap.createBitmap(imgW, imgH, options.inPreferredConfig);
			BitmapDrawable bgDrawable = null;
			Canvas alphaCanvas = new Canvas(alphaBitmap);
			bgDrawable = new BitmapDrawable(scaledSource);
			bgDrawable.setAlpha(alpha);
			bgDrawable.setBounds(0, 0, group.getLayoutParams().width,
					group.getLayoutParams().height);
			bgDrawable.draw(alphaCanvas);

			// 透明化処理済みBitmapをミューテートBitmapにコピーする
			mixBitmap = alphaBitmap;
			displayBitmap = mixBitmap.copy(Config.ARGB_4444, true);
			maskBitmap = mixBitmap.copy(Config.ARGB_8888, true);
		}
	}

	public void setVisible(boolean visible) {
		// Hiding the view recycles mixBitmap. Showing it again reloads from imagePath only if the
		// bitmap was recycled, which rebuilds maskBitmap and so discards earlier erasing. While no
		// image has been loaded, only the flag changes.
		this.visible = visible;
		// 開放済みの場合は再ロード
		if (mixBitmap != null) {
			if (!this.visible) {
				if (!mixBitmap.isRecycled()) {
					mixBitmap.recycle();
				}
			} else {
				if (mixBitmap.isRecycled()) {
					loadImage(imagePath);
				}
			}
		}
	}

	public void flipImage() {
		// Scaling x by -1 and then shifting by the width maps column x to width - x, which keeps
		// the image in bounds. The same matrix flips mixBitmap and maskBitmap, and displayBitmap
		// is copied again so all three match.
		if (mixBitmap != null && !mixBitmap.isRecycled()) {
			flipped = !flipped;
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			matrix.postTranslate(mixBitmap.getWidth(), 0);
			// maskBitmapも左右反転させておく
			mixBitmap = Bitmap.createBitmap(mixBitmap, 0, 0,
					mixBitmap.getWidth(), mixBitmap.getHeight(), matrix, false);
			displayBitmap = mixBitmap.copy(Config.ARGB_4444, true);
			maskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0,
					maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, false);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Replaces normal view drawing with the image drawing; the render thread calls this with
		// the surface canvas.
		drawContent(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed. Outside erase mode the event goes to the gesture detector,
		// which exists only after surfaceCreated.
		if (eraseMode) {

			// Each new touch replaces the previous stroke. Points are stored relative to the image
			// offset and divided by its scale so they land on mask pixels.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				erasePath.reset();
				erasePath.moveTo((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				erasePath.lineTo((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				erasePath.lineTo((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
			}
		} else {
			gestureDetector.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public void run() {
		// 618 ms between frames, about 1.6 frames per second.
		int renderIntervalMs = 618;
		// フレーム数
		int fps = 0;
		long startTimeMs = 0;

		while (renderThread != null) {
			Canvas canvas = null;
			long timeMs = System.currentTimeMillis();
			fps++;
			// 1秒ごとにフレーム数を数え直す
			if (startTimeMs + 1000 < timeMs) {
				String frameRate = String.valueOf(fps);
				startTimeMs = timeMs;
				fps = 0;
			}
			try {
				// The canvas is locked while holding the holder's monitor. If the canvas is null
				// because the surface is not ready, the loop goes straight to the next iteration
				// through finally, without posting or sleeping.
				synchronized (surfaceHolder) {
					canvas = surfaceHolder.lockCanvas();
					if (canvas == null)
						continue;
					// CLEAR wipes the previous frame to full transparency, so only the current
					// image and readouts remain.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					System.currentTimeMillis();
					canvas.save();
					draw(canvas);
					canvas.restore();
				}
			} finally {
				if (canvas != null) {
					// Posting in finally gives the canvas back even if drawing throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(renderIntervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceDestroyed ends this thread, so each create and destroy pair runs exactly one
		// render loop.
		renderThread = new Thread(this);
		renderThread.start();
		resizeSurface();
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render thread is waited for before its bitmaps are recycled.
		Thread stopped = renderThread;
		renderThread = null;
		try {
			stopped.join();
		} catch (InterruptedException e) {
			// Restores the thread's interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
		// Resourceの解放
		if (mixBitmap != null && !mixBitmap.isRecycled()) {
			mixBitmap.recycle();
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		if (displayBitmap != null && !displayBitmap.isRecycled()) {
			displayBitmap.recycle();
		}
		// The transform, crop frame and erase state are static, so this reset affects every
		// instance. The frame comes back as 0, 0 and 0.5, not the starting values 1, 1 and 0.618.
		scale = 1.0f;
		panX = 0;
		panY = 0;
		offsetX = 0;
		offsetY = 0;
		showCropFrame = false;
		// 切り抜き枠を初期化
		frameX = 0;
		frameY = 0;
		frameRatio = 0.5f;
		eraseMode = false;
		erasePath.reset();

	}

	/** ジェスチャーリスナー */
	private final SimpleOnGestureListener gestureListener = new ImageMixGestureListener(
			this);
}
