/*
 * Lets the user pan and pinch-zoom an image by rewriting the ImageView's matrix on each touch
 * event. At the start of each gesture the current matrix is copied into savedMatrix. Each move
 * rebuilds matrix from that snapshot plus the whole translation or scale since the gesture began,
 * so successive moves do not compound. mode is set when a finger goes down and cleared when any
 * finger lifts, and it decides which of the two a move applies.
 */
package com.belnerio.dfshared.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pans the image with one finger and zooms it with two, by changing the ImageView's matrix. It
 * starts from the matrix the view has when the listener is made.
 */
public class ImageViewTouchListener implements View.OnTouchListener {
	/**
	 * NONE ignores moves, DRAG pans and ZOOM scales.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * Finger spacing when the zoom began. The scale is the new spacing divided by it, so fingers
	 * 100 px apart that spread to 150 px give 1.5 about the midpoint.
	 */
	private float oldDistance = 1f;
	private int mode = NONE;

	public ImageViewTouchListener(ImageView imageView) {
		this.imageView = imageView;
		matrix.set(imageView.getImageMatrix());
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = distance(event);
			// Fingers closer than 10 px give no usable scale.
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. After a zoom, the finger that stays down does
			// not pan until all fingers lift and one goes down again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDistance = distance(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					float scale = newDistance / oldDistance;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Applied after every event, even one that leaves matrix unchanged. Returning true keeps
		// this view receiving the rest of the gesture.
		imageView.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers. It is only reached with two pointers
	 * down, since ZOOM is set on a pointer-down and cleared on any pointer-up.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
