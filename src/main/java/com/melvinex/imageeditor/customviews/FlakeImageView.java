/*
 * Works out the size at which the picture is drawn from the image matrix, and reports it to the
 * listener. The report comes only after a layout pass that changed the size, and it is posted
 * rather than called.
 */
package com.melvinex.imageeditor.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tells its listener the size at which its picture is shown.
 */
public class FlakeImageView extends ImageView {

	private DisplayedSizeListener listener;
	private int displayedWidth, displayedHeight;

	public FlakeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDisplayedSizeListener(DisplayedSizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable drawable = getDrawable();
		if (drawable == null || listener == null) {
			return;
		}
		float[] values = new float[9];
		// The matrix's scale times the picture's own size gives the drawn size; for example, a
		// 1000-pixel-wide picture at scale 0.5 is reported as 500 wide.
		getImageMatrix().getValues(values);
		int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
		int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
		// Repeated layouts at the same size send nothing, which stops the listener's own relayout
		// from starting an endless loop.
		if (width != displayedWidth || height != displayedHeight) {
			displayedWidth = width;
			displayedHeight = height;
			// after this layout pass, so that the listener may lay out other views
			post(new Runnable() {
				@Override
				public void run() {
					// Reads the fields when it runs, so it sends the latest size.
					listener.onDisplayedSizeChanged(displayedWidth, displayedHeight);
				}
			});
		}
	}

	public interface DisplayedSizeListener {
		void onDisplayedSizeChanged(int width, int height);
	}
}
