package com.melvinex.imageeditor.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger strokes, drawn with its paint into a layer of its own, so that a CLEAR stroke wipes
 * earlier strokes and not what lies under the view.
 */
public class DrawView extends View {

	/**
	 * Callers reach this paint through getPaint. Whether it has an xfermode decides if onDraw
	 * shows the stroke in progress.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap layer;
	private Canvas layerCanvas;

	public DrawView(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(20);
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setBrushSize(float size) {
		paint.setStrokeWidth(size);
	}

	public float getBrushSize() {
		return paint.getStrokeWidth();
	}

	/**
	 * Clears the strokes.
	 */
	public void reset(Context context) {
		path.reset();
		if (layer != null) {
			// Before the first layout there is no layer, so only the path is cleared.
			layer.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change starts a new blank layer of the view's size, so strokes drawn before it
		// are lost.
		layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (layer != null) {
			canvas.drawBitmap(layer, 0, 0, null);
		}
		// the stroke in progress shows over the layer; an erase stroke shows once it is in the layer
		if (paint.getXfermode() == null) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each touch starts a new stroke.
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			// the stroke goes into the layer once, as a whole
			if (layerCanvas != null) {
				layerCanvas.drawPath(path, paint);
			}
			path.reset();
			break;
		default:
			// Other actions, such as cancel, return false and leave the stroke in progress as it
			// is.
			return false;
		}
		invalidate();
		return true;
	}
}
