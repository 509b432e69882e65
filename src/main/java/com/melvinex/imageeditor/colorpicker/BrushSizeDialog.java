/*
 * Shows a dialog in which a seek bar sets a brush size and a preview view draws a filled circle
 * whose diameter follows the bar. The constructor builds the bar and stores the caller's click
 * listener and start size. onCreate wires the bar's change listener, sets its range and start
 * value, inflates the shared picker layout and adds the preview and bar to its container. The OK
 * button calls the caller's listener directly, so the caller reads the choice through
 * getProgressValue and closes the dialog itself.
 */
package com.melvinex.imageeditor.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvinex.imageeditor.R;

public class BrushSizeDialog extends Dialog {
	private View previewView;

	private SeekBar seekBar;

	private View.OnClickListener listener;

	/**
	 * Returns the bar's integer progress as a float. The bar exists from construction, but until
	 * onCreate sets the range and start value it reads 0.
	 */
	public float getProgressValue() {
		return seekBar.getProgress();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Copies each progress change into the dialog's size field and the preview, then
				// redraws so the circle resizes while the bar is dragged.
				size = getProgressValue();
				((BrushSizeView) previewView).setSize(size);
				previewView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		};


		seekBar.setOnSeekBarChangeListener(seekBarListener);
		previewView = new BrushSizeView(getContext(), seekBarListener, size);
		((BrushSizeView) previewView).setCallback(this);
		int seekbarHeight = 10;
		// density is truncated to a whole number before scaling
		seekbarHeight = (int) getContext().getResources().getDisplayMetrics().density * seekbarHeight;

		// The maximum must be set before the start value because setProgress clamps to it: an
		// initialSize of 80 shows as 50.
		seekBar.setMax((int) maxSize);
		seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.seekbar_progressbar));
		seekBar.setPadding(0, 0, 0, seekbarHeight);
		// The change listener and the preview already exist, so this call fires onProgressChanged
		// and syncs the preview. With an initialSize of 0 the progress does not change, and the
		// preview keeps its size of 20.
		seekBar.setProgress((int) initialSize);


		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
		        com.melvinex.imageeditor.R.layout.color_picker_dialog, null);
		((TextView) layout.findViewById(com.melvinex.imageeditor.R.id.title_textview))
		        .setText(com.melvinex.imageeditor.R.string.pick_brush_size);
		
		LinearLayout container = (LinearLayout) layout.findViewById(com.melvinex.imageeditor.R.id.color_view_containner);

		container.addView(previewView);
		container.addView(seekBar);


		Button okbtn = (Button) layout.findViewById(com.melvinex.imageeditor.R.id.ok_button);

		okbtn.setOnClickListener(listener);

		setContentView(layout);
	}

	final float maxSize = 50;
	final float minSize = 12;
	float size = 20;
	private float initialSize = 20;

	public BrushSizeDialog(Context context, View.OnClickListener onclickListener, float initialSize) {
		super(context);
		listener = onclickListener;
		this.initialSize = initialSize;
		seekBar = new SeekBar(context);
	}

	public static class BrushSizeView extends View {
		private BrushSizeDialog callback;
		private Paint paint;
		private int width = 200;
		private int height = 100;
		private BrushSizeDialog parentDialog;

		private float size = 20;
		private SeekBar.OnSeekBarChangeListener listener;

		BrushSizeView(Context context, SeekBar.OnSeekBarChangeListener listener, float size) {
			super(context);
			parentDialog = (BrushSizeDialog) getParent();
			this.listener = listener;
			// Converts the 200 by 100 base size to pixels, so density 2 gives 400 by 200.
			// onMeasure reports this size no matter what the parent allows.
			width = (int) (width * getResources().getDisplayMetrics().density);
			height = (int) (height * getResources().getDisplayMetrics().density);
		}

		public void setSize(float size) {
			this.size = size;
		}

		public BrushSizeDialog getCallback() {
			return callback;
		}

		public float getSize() {
			return size;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFB90F);
			// The circle is centred at x = height, y = height / 2 with radius size / 2, so its
			// diameter in pixels equals the progress and is not scaled by density.
			canvas.drawCircle(height, height / 2, size / 2, paint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(width, height);

		}

		public void setCallback(BrushSizeDialog callback) {
			this.callback = callback;
		}

	}

}
