/*
 * Pans, zooms and rotates the image by rewriting its image matrix from touch events. A mode field
 * tracks the gesture: a first finger starts a drag, a second finger placed more than 10 px away
 * switches to zoom, and any lift ends the gesture. Each move resets currentMatrix to savedMatrix,
 * the snapshot taken when the gesture began, and then applies the change measured from the
 * gesture's start, so changes from one frame never pile onto the next.
 */
package com.melvinex.imageeditor.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MultiTouchImageView extends ImageView {

	private Matrix currentMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int touchMode = NONE;

	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldSpacing = 1f;

	private float startAngle = 0f, currentAngle = 0f;
	private float[] initialTouchCoords = null;

	Context context;

	public MultiTouchImageView(Context context) {
		super(context);

		super.setClickable(true);
		this.context = context;
		currentMatrix.setTranslate(1f, 1f);
		setImageMatrix(currentMatrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(currentMatrix);
					lastPoint.set(event.getX(), event.getY());
					touchMode = DRAG;
					initialTouchCoords = null;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					oldSpacing = spacing(event);
					// Fingers closer than 10 px leave the mode as it was, which also keeps the
					// zoom divisor below away from tiny values.
					if (oldSpacing > 10f) {
						savedMatrix.set(currentMatrix);
						calculateMidPoint(midPoint, event);
						touchMode = ZOOM;
					}
					initialTouchCoords = new float[4];
					initialTouchCoords[0] = event.getX(0);
					initialTouchCoords[1] = event.getX(1);
					initialTouchCoords[2] = event.getY(0);
					initialTouchCoords[3] = event.getY(1);
					startAngle = calculateAngle(event);
					break;

				case MotionEvent.ACTION_UP:
				// Lifting any one finger sets NONE, so moves are ignored until a fresh
				// ACTION_DOWN, which only comes once every finger is up.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = NONE;
					initialTouchCoords = null;
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchMode == DRAG) {
						currentMatrix.set(savedMatrix);

						// Offsets are measured from the touch-down point, not from the last event:
						// down at (100, 100) and now at (130, 90) gives a shift of (30, -10) on
						// top of the saved matrix.
						float dX = event.getX() - lastPoint.x;
						float dY = event.getY() - lastPoint.y;

						currentMatrix.postTranslate(dX, dY);

					} else if (touchMode == ZOOM) {

						float newDistance = spacing(event);

						if (newDistance > 10f) {
							currentMatrix.set(savedMatrix);

							// Ratio of the current spacing to the starting spacing: fingers 200 px
							// apart at pointer-down and now 300 px apart give 1.5, scaled about
							// the midpoint fixed at pointer-down.
							float scaleFactor = newDistance / oldSpacing;
							currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
						}

						// Rotation runs only while a two-finger start is recorded and exactly
						// three pointers are down, turning by the angle change since pointer-down.
						if (initialTouchCoords != null) {
							if (event.getPointerCount() == 3) {
								currentAngle = calculateAngle(event);
								float deltaAngle = currentAngle - startAngle;

								float[] values = new float[9];
								currentMatrix.getValues(values);
								float transX = values[Matrix.MTRANS_X];
								float transY = values[Matrix.MTRANS_Y];
								float scaleX = values[Matrix.MSCALE_X];

								float xc = (view.getWidth() / 2) * scaleX;
								float yc = (view.getHeight() / 2) * scaleX;

								currentMatrix.postRotate(deltaAngle, transX + xc, transY + yc);
							}
						}
					}
					break;
				}

				// Applied after every event; returning true consumes it, which keeps later move
				// and up events coming to this listener.
				view.setImageMatrix(currentMatrix);
				return true;
			}
		});
	}

	/**
	 * Straight-line distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50; the
	 * event needs at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void calculateMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Direction from pointer 1 to pointer 0 in degrees, from -180 to 180; dx = 10, dy = 10 gives
	 * 45.
	 */
	private float calculateAngle(MotionEvent event) {
		double dx = event.getX(0) - event.getX(1);
		double dy = event.getY(0) - event.getY(1);
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}
}
