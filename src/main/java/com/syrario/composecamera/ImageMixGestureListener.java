/*
 * Turns touch gestures on the image mix surface into changes to that view's public fields. Whether
 * the view's crop frame is shown decides the target. With no frame, double taps change the image
 * scale and scrolls move the image offset. With the frame shown, double taps change the frame
 * ratio and scrolls move the frame. Every callback logs its name and returns the base class's
 * result. The other gestures only log.
 */
package com.syrario.composecamera;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageMixGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final ImageMixSurfaceView view;


	ImageMixGestureListener(ImageMixSurfaceView view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.v("Gesture", "onDoubleTap");
		
		// A tap left of the screen's horizontal middle shrinks the value by 10% and a tap right of
		// it grows it by 10%. For example, scale 1.0 becomes 0.9 or 1.1.
		if(!view.showCropFrame) {
			if(e.getX() < PhotoCameraActivity.getDisplayWidth() / 2) {
				view.scale = (float)(view.scale * 0.9);
			} else {
				view.scale = (float)(view.scale * 1.1);
			}
		} else {
			if(e.getX() < PhotoCameraActivity.getDisplayWidth() / 2) {
				view.frameRatio = (float)(view.frameRatio * 0.9);
			} else {
				view.frameRatio = (float)(view.frameRatio * 1.1);
				// The frame ratio is capped at 1.0. For example, 0.95 × 1.1 = 1.045 is clamped to
				// 1.0. The image scale and the shrinking side have no bound.
				if(view.frameRatio > 1.0)
					view.frameRatio = 1.0f;
			}
		}
	
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.v("Gesture", "onDoubleTapEvent");
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.v("Gesture", "onDown");
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.v("Gesture", "onFling");
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.v("Gesture", "onLongPress");
		super.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.v("Gesture", "onScroll");
		// distanceX and distanceY are the previous position minus the current one, so subtracting
		// them moves the target with the finger. The int cast drops each event's fraction, so
		// moves under one pixel are lost.
		if(!view.showCropFrame) {
			view.offsetX -= (int)distanceX;
			view.offsetY -= (int)distanceY;
		} else {
			view.frameX -= (int)distanceX;
			view.frameY -= (int)distanceY;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.v("Gesture", "onShowPress");
		super.onShowPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.v("Gesture", "onSingleTapConfirmed");
		return super.onSingleTapConfirmed(e);
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("Gesture", "onSingleTapUp");
		return super.onSingleTapUp(e);
	}
}
