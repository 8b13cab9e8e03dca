/*
 * Draws one composition guide, chosen by gridType, on a transparent surface layered over the
 * camera preview: evenly spaced lines, a centred square, diagonals, or concentric circles with a
 * centre cross. On surface creation a background thread starts redrawing about once a second, and
 * the surface and its parent are sized to the preview dimensions from PhotoCameraActivity.
 * Destroying the surface stops and joins that thread. setGridType and setDrawEnabled only store
 * values that draw reads on its next pass.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * グリッド描画用のクラス.
 * 
 */
class GridSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private float[] hsv = new float[3];
	private SurfaceHolder holder;
	private boolean drawEnabled = false;
	/**
	 * Volatile because surfaceDestroyed clears it on the UI thread while the run loop polls it on
	 * the drawing thread.
	 */
	private volatile Thread thread;
	private int width;
	private int height;
	/**
	 * Picks the case in draw. It starts at 0, and any value outside 1 to 7 draws nothing.
	 */
	private int gridType;
	private Context context;

	public GridSurfaceView(Context context) {
		super(context);

		gridType = 0;

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	public GridSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		gridType = 0;

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	public GridSurfaceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		gridType = 0;

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	/**
	 * Writes the preview size from PhotoCameraActivity to the holder and into the parent's layout
	 * params, then requests layout. The parent must be a View whose layout params are already set.
	 */
	private void resizeSurface() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		int width = PhotoCameraActivity.getPreviewWidth();
		int height = PhotoCameraActivity.getPreviewHeight();

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

		holder.setFixedSize(layoutParams.width, layoutParams.height);
		holder.setSizeFromLayout();

		View parentView = (View) this.getParent();
		parentView.getLayoutParams().width = layoutParams.width;
		parentView.getLayoutParams().height = layoutParams.height;
		parentView.requestLayout();
	}

	/**
	 * グリッドタイプの設定.
	 * @param gridType
	 *            グリッドタイプ
	 *            0: None
	 *            1: 6x4 Grid
	 *            2: Dimension of thirds
	 *            3: 4x4 Grid
	 *            4: Square
	 *            5: Diagonals
	 *            6: Diagonals and 4x4 Grid
	 *            7: Golden Ratio Circles
	 */
	public void setGridType(int gridType) {
		this.gridType = gridType;
	}

	/**
	 * グリッドの描画を有効/無効にする.
	 * 
	 * @param enabled
	 *            有効化する
	 */
	public void setDrawEnabled(boolean enabled) {
		drawEnabled = enabled;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!drawEnabled) {
			return;
		}

		// A fresh Paint each pass lets the square and circle cases change width, colour and style
		// without carrying over. drawLine ignores the FILL style, so the line cases still draw
		// strokes.
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setAlpha(170);
		paint.setColor(Color.argb(170, 0x00, 0x00, 0x00));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		float cameraWidth = PhotoCameraActivity.getPreviewWidth();
		float cameraHeight = PhotoCameraActivity.getPreviewHeight();
		float x = cameraWidth / 6;
		float y = cameraHeight / 4;

		switch (gridType) {
			// 6×4グリッド
		case 1:          
			float goldenXPosition = 0.0f;
			float goldenIncrementX = cameraWidth / 6;
			// The step is added before each line, so lines fall at w/6, 2w/6 … w and the sixth
			// sits on the right edge. For example, width 1200 gives 200, 400 … 1200. The
			// horizontal loop does the same with h/4.
			for (int count = 0; count < 6; count ++) {
				goldenXPosition += goldenIncrementX;
				canvas.drawLine(goldenXPosition, 0, goldenXPosition, cameraHeight, paint);
			}
			float goldenYPosition = 0.0f;
			float goldenIncrementY = cameraHeight / 4;
			for (int count = 0; count < 4; count ++) {
				goldenYPosition += goldenIncrementY;
				canvas.drawLine(0, goldenYPosition, cameraWidth, goldenYPosition, paint);
			}
			break;

			// 3分割法（Dimension of thirds）
		case 2:
			// Lines fall at w/3, 2w/3 and w. For example, width 900 gives lines at 300, 600 and
			// 900.
			x = cameraWidth / 3;
			y = cameraHeight / 3;
			float gridXPosition = 0.0f;
			float gridIncrementX = x;
			for (int count = 0; count < 3; count ++) {
				gridXPosition += gridIncrementX;
				canvas.drawLine(gridXPosition, 0, gridXPosition, cameraHeight, paint);
			}
			float gridYPosition = 0.0f;
			float gridIncrementY = y;
			for (int count = 0; count < 3; count ++) {
				gridYPosition += gridIncrementY;
				canvas.drawLine(0, gridYPosition, cameraWidth, gridYPosition, paint);
			}
			break;

			// 4×4グリッド
		case 3:
			float dimXPosition = 0.0f;
			float dimIncrementX = cameraWidth / 4;
			for (int count = 0; count < 4; count ++) {
				dimXPosition += dimIncrementX;
				canvas.drawLine(dimXPosition, 0, dimXPosition, cameraHeight, paint);
			}
			float dimYPosition = 0.0f;
			float dimIncrementY = cameraHeight / 4;
			for (int count = 0; count < 4; count ++) {
				dimYPosition += dimIncrementY;
				canvas.drawLine(0, dimYPosition, cameraWidth, dimYPosition, paint);
			}
			break;

			// Square
		case 4:
			// The square's side is the preview height and it is centred horizontally: 1200×900
			// spans x 150 to 1050. If the height exceeds the width, startX is negative and the
			// square extends past both sides.
			float squareStartX = cameraWidth / 2 - cameraHeight / 2;
			float squareStartY = 0;
			float squareEndX = squareStartX + cameraHeight;
			float squareEndY = squareStartY + cameraHeight;
	    	paint.setStrokeWidth(10);
	    	paint.setColor(Color.argb(170, 0xaa, 0xcc, 0xbb));
	    	// STROKE is needed here; with the FILL style set above, drawRect would cover the
	    	// square with translucent colour.
	    	paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(squareStartX, squareStartY, squareEndX, squareEndY, paint);
			break;

			// 対角線
		case 5:
			// Corner-to-corner lines that cross at the preview centre.
			canvas.drawLine(0, 0, cameraWidth, cameraHeight, paint);
			canvas.drawLine(cameraWidth, 0, 0, cameraHeight, paint);
			break;

			// 対角線と4×4グリッド
		case 6:
			canvas.drawLine(0, 0, cameraWidth, cameraHeight, paint);
			canvas.drawLine(cameraWidth, 0, 0, cameraHeight, paint);

			float dimXPositionYen = 0.0f;
			float dimIncrementXYen = cameraWidth / 4;
			for (int count = 0; count < 4; count ++) {
				dimXPositionYen += dimIncrementXYen;
				canvas.drawLine(dimXPositionYen, 0, dimXPositionYen, cameraHeight, paint);
			}
			float dimYPositionYen = 0.0f;
			float dimIncrementYYen = cameraHeight / 4;
			for (int count = 0; count < 4; count ++) {
				dimYPositionYen += dimIncrementYYen;
				canvas.drawLine(0, dimYPositionYen, cameraWidth, dimYPositionYen, paint);
			}
			break;

			// 黄金比の円
		case 7:
			float centerX = cameraWidth / 2;
			float centerY = cameraHeight / 2;

			// STROKE makes the circles draw as rings; filled, the largest disc would hide the
			// smaller ones. Radii are 0.618 and 0.382 of half the width and half the height. For
			// example, 1200×900 gives 370.8, 229.2, 278.1 and 171.9.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(centerX, centerY, (float)((cameraWidth / 2) * 0.618), paint);
			paint.setColor(Color.argb(170, 0x77, 0x77, 0x77));
			canvas.drawCircle(centerX, centerY, (float)((cameraWidth / 2) * 0.382), paint);
			paint.setColor(Color.argb(170, 0xaa, 0xaa, 0xaa));
			canvas.drawCircle(centerX, centerY, (float)((cameraHeight / 2) * 0.618), paint);
			paint.setColor(Color.argb(170, 0xff, 0xff, 0xff));
			canvas.drawCircle(centerX, centerY, (float)((cameraHeight / 2) * 0.382), paint);

			// Resets the colour to black so the centre cross does not take the last circle's
			// white.
			paint.setColor(Color.argb(170, 0x00, 0x00, 0x00));
			canvas.drawLine(0, centerY, cameraWidth, centerY, paint);
			canvas.drawLine(centerX, 0, centerX, cameraHeight, paint);
			break;
		// Case 0, and any value without a case, leaves the cleared surface empty.
		case 0:
			break;
		}
	}

	@Override
	public void run() {
		long prevTime = 0;
		int count = 0;
		while (thread != null) {
			Canvas canvas = null;
			count++;
			long currentTime = System.currentTimeMillis();
			// 1秒ごとに描画回数を集計する
			if (prevTime + 1000 < currentTime) {
				String fps = "" + count;
				prevTime = currentTime;
				count = 0;
			}
			// 描画の処理
			try {
				synchronized (holder) {
					canvas = holder.lockCanvas();
					if (canvas == null) {
						// No surface is available, so this pass is skipped; continue also skips
						// the sleep, so the loop retries at once.
						continue;
					}
					// Resetで塗りつぶす
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					canvas.save();
					// 画面の描画
					draw(canvas);
					canvas.restore();
				}
			} finally {
				if (canvas != null) {
					// Posts only a canvas that was locked, even when draw throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// 描画間隔の調整
			try {
				// About one redraw per second, so a new gridType shows within roughly a second,
				// and surfaceDestroyed's join can wait up to that long.
				Thread.sleep(1000 / 1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int newWidth, int newHeight) {
		width = newWidth;
		height = newHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The thread starts before resizeSurface runs, so a first pass may draw before the parent
		// is resized. draw takes its coordinates from the preview dimensions either way.
		thread = new Thread(this);
		thread.start();

		resizeSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Ends the run loop and waits for its current pass, so nothing draws on the destroyed
		// surface.
		Thread stopped = thread;
		thread = null;
		try {
			stopped.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
