/*
 * Draws a translucent Fibonacci grid on a transparent surface stacked over the camera preview. The
 * grid is six squares of 8, 5, 3, 2, 1 and 1 units that tile a 13×8 block, each holding a
 * quarter-circle arc, and the arcs together trace a spiral. When the surface is created it is
 * sized to the preview dimensions from PhotoCameraActivity, the stroke paint is built, and a
 * background thread starts that clears and redraws the surface about once a second. draw reads the
 * flags stored by setDrawEnabled and setMirrored on each pass, so changes show on the next redraw.
 * Destroying the surface stops that thread and waits for it.
 */
package com.syrario.composecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * フィボナッチグリッド描画用のクラス. <br>
 *         1:1.618のフィボナッチグリッドを描画する
 * 
 */
class FibonacciSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * Built in surfaceCreated before the drawing thread starts, and used by draw for every
	 * rectangle and arc, so it is null until the surface exists.
	 */
	Paint paint;
	private float[] hsv = new float[3];
	private SurfaceHolder holder;
	private boolean drawEnabled = false;
	/**
	 * Volatile because surfaceDestroyed clears it on the UI thread while the run loop polls it on
	 * the drawing thread; non-null means the loop keeps going.
	 */
	private volatile Thread thread;
	private int width;
	private int height;
	private Context context;
	/**
	 * When true, draw reflects the layout top to bottom: the smaller squares are aligned to the
	 * bottom of the block instead of the top.
	 */
	private boolean mirrored = false;

	public FibonacciSurfaceView(Context context) {
		super(context);

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	public FibonacciSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	public FibonacciSurfaceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		setZOrderMediaOverlay(true);
	}

	/**
	 * Sizes the surface buffer and the parent view to the camera dimensions, so coordinates
	 * computed from getPreviewWidth/Height in draw map onto matching pixels. Requires a parent view
	 * with layout params.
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
		// The new width and height only take effect on the next layout pass, which this schedules.
		parentView.requestLayout();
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

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!drawEnabled) {
			return;
		}

		float cameraWidth = PhotoCameraActivity.getPreviewWidth();
		float cameraHeight = PhotoCameraActivity.getPreviewHeight();

		// 13:8の領域が画面に収まるように単位長を決める
		float startY = 0.0f;
		float unit = cameraWidth / 13.0f;
		float eightUnits = unit * 8;
		// Worked cases: 1300×600 gives unit 100 and eight units 800 > 600, so unit becomes 75,
		// startY stays 0 and startX is (1300 − 975) / 2 = 162.5. 1300×1000 keeps unit 100, startX
		// 0 and startY (1000 − 800) / 2 = 100.
		if (eightUnits > cameraHeight) {
			eightUnits = cameraHeight;
			unit = eightUnits / 8;
		} else {
			startY = (cameraHeight - eightUnits) / 2;
		}

		// This is 0 when the width sets the unit, and half the leftover width when the height sets
		// it.
		float startX = (cameraWidth - unit * 13) / 2;
		float fiveUnits = unit * 5;
		float threeUnits = unit * 3;
		float twoUnits = unit * 2;

		// The 8-unit square sits at the left and the 5-unit square sits at its top right. The
		// 3-unit square goes below that at the right edge, the 2-unit square fills the gap beside
		// it, and the two unit squares sit above that gap, tiling the whole 13×8 block.
		if (!mirrored) {
			// 1
			RectF baseRect = new RectF(startX, startY, startX + eightUnits, startY + eightUnits);
			canvas.drawRect(baseRect, paint);
			// 2
			RectF drawRect2 = new RectF(baseRect.right, baseRect.top,
					baseRect.right + fiveUnits, baseRect.top + fiveUnits);
			canvas.drawRect(drawRect2, paint);
			// 3
			RectF drawRect3 = new RectF(drawRect2.right - threeUnits, drawRect2.bottom,
					drawRect2.right, drawRect2.bottom + threeUnits);
			canvas.drawRect(drawRect3, paint);
			// 4
			RectF drawRect4 = new RectF(baseRect.right, baseRect.bottom - twoUnits,
					drawRect3.left, drawRect3.bottom);
			canvas.drawRect(drawRect4, paint);
			// 5
			RectF drawRect5 = new RectF(drawRect4.left, drawRect4.top - unit,
					drawRect4.left + unit, drawRect4.top);
			canvas.drawRect(drawRect5, paint);
			// 6
			RectF drawRect6 = new RectF(drawRect5.right, drawRect5.top,
					drawRect5.right + unit, drawRect5.bottom);
			canvas.drawRect(drawRect6, paint);
			// 7～12

			RectF arcRectOval1 = new RectF(baseRect.left, baseRect.top,
					baseRect.left + baseRect.width() * 2,
					baseRect.top + baseRect.height() * 2);
			// Each oval is twice its square's size and placed so its centre falls on a corner of
			// that square. A 90-degree sweep (0 at three o'clock, increasing clockwise) then draws
			// a quarter circle across the square. Here the centre is the base square's
			// bottom-right corner, so the arc runs from its bottom-left to its top-right corner.
			canvas.drawArc(arcRectOval1, 180, 90, false, paint);

			RectF arcRectOval2 = new RectF(drawRect2.left - drawRect2.width(),
					drawRect2.top, drawRect2.right, drawRect2.top
							+ drawRect2.height() * 2);
			canvas.drawArc(arcRectOval2, -90, 90, false, paint);

			RectF arcRectOval3 = new RectF(drawRect3.left - drawRect3.width(),
					drawRect3.top - drawRect3.height(), drawRect3.right,
					drawRect3.bottom);
			canvas.drawArc(arcRectOval3, 0, 90, false, paint);

			RectF arcRectOval4 = new RectF(drawRect4.left, drawRect4.top
					- drawRect4.height(), drawRect4.right + drawRect4.width(),
					drawRect4.bottom);
			canvas.drawArc(arcRectOval4, 90, 90, false, paint);

			RectF arcRectOval5 = new RectF(drawRect5.left, drawRect5.top,
					drawRect5.right + drawRect5.width(), drawRect5.bottom
							+ drawRect5.height());
			canvas.drawArc(arcRectOval5, 180, 90, false, paint);

			RectF arcRectOval6 = new RectF(drawRect6.left - drawRect6.width(),
					drawRect6.top, drawRect6.right, drawRect6.bottom
							+ drawRect6.height());
			canvas.drawArc(arcRectOval6, -90, 90, false, paint);
		} else {
			// 1
			RectF baseRect = new RectF(startX, startY, startX + eightUnits, startY + eightUnits);
			// Mirrored squares follow the same order and sizes, with each vertical offset flipped.
			// For example, the 5-unit square shares the base square's bottom edge rather than its
			// top.
			canvas.drawRect(baseRect, paint);
			// 2
			RectF drawRect2 = new RectF(baseRect.right, baseRect.bottom - fiveUnits,
					baseRect.right + fiveUnits, baseRect.bottom);
			canvas.drawRect(drawRect2, paint);
			// 3
			RectF drawRect3 = new RectF(drawRect2.right - threeUnits, drawRect2.top
					- threeUnits, drawRect2.right, drawRect2.top);
			canvas.drawRect(drawRect3, paint);
			// 4
			RectF drawRect4 = new RectF(drawRect3.left - twoUnits, drawRect3.top,
					drawRect3.left, drawRect3.top + twoUnits);
			canvas.drawRect(drawRect4, paint);
			// 5
			RectF drawRect5 = new RectF(drawRect4.left, drawRect4.bottom, drawRect4.left + unit, drawRect4.bottom + unit);
			canvas.drawRect(drawRect5, paint);
			// 6
			RectF drawRect6 = new RectF(drawRect5.right, drawRect5.top,
					drawRect5.right + unit, drawRect5.bottom);
			canvas.drawRect(drawRect6, paint);

			RectF arcRectOval1 = new RectF(baseRect.left, baseRect.top
					- eightUnits, baseRect.right + baseRect.width(),
					baseRect.bottom);
			// Every oval here is the vertical reflection of its counterpart above, so the start
			// angles change. For example, the base square's arc sweeps 90→180 instead of 180→270.
			canvas.drawArc(arcRectOval1, 90, 90, false, paint);

			RectF arcRectOval2 = new RectF(drawRect2.left - drawRect2.width(),
					drawRect2.top - drawRect2.height(), drawRect2.right,
					drawRect2.bottom);
			canvas.drawArc(arcRectOval2, 0, 90, false, paint);

			RectF arcRectOval3 = new RectF(drawRect3.left - drawRect3.width(),
					drawRect3.top, drawRect3.right, drawRect3.bottom
							+ drawRect3.height());
			canvas.drawArc(arcRectOval3, -90, 90, false, paint);

			RectF arcRectOval4 = new RectF(drawRect4.left, drawRect4.top,
					drawRect4.right + drawRect4.width(), drawRect4.bottom
							+ drawRect4.height());
			canvas.drawArc(arcRectOval4, -180, 90, false, paint);

			RectF arcRectOval5 = new RectF(drawRect5.left, drawRect5.top
					- drawRect5.height(), drawRect5.right + drawRect5.width(),
					drawRect5.bottom);
			canvas.drawArc(arcRectOval5, 90, 90, false, paint);

			RectF arcRectOval6 = new RectF(drawRect6.left - drawRect6.width(),
					drawRect6.top - drawRect6.height(), drawRect6.right,
					drawRect6.bottom);
			canvas.drawArc(arcRectOval6, 0, 90, false, paint);
		}
	}

	@Override
	public void run() {
		long prevTime = 0;
		int count = 0;
		// Checked only at the top of each pass, so clearing thread ends the loop after the current
		// pass and its sleep.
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
					// A locked buffer can still hold an earlier frame, so it is wiped with CLEAR
					// before drawing; otherwise old lines would remain on the transparent overlay.
					canvas = holder.lockCanvas();
					if (canvas == null) {
						// With no surface available the pass is skipped; continue also jumps past
						// the sleep, so the next lock attempt follows at once.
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
					// Posts only a canvas that was actually locked, and does so even if draw
					// throws, so the surface is never left locked.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// 描画間隔の調整
			try {
				// About one redraw per second. A toggle of drawEnabled or mirrored appears within
				// roughly that time, and surfaceDestroyed's join can wait up to that long.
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
		// Resizing runs first so the surface and parent already match the preview size when the
		// thread draws its first pass.
		resizeSurface();

		paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setAlpha(85);
		paint.setColor(Color.CYAN);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// Started once the paint is set, so the first pass draws with it.
		thread = new Thread(this);
		thread.start();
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
			// Restores the interrupt flag so code further up the UI thread can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}
};
