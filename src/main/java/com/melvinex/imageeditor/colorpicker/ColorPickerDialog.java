/*
 * Shows a dialog holding a hue ring around a filled centre circle that previews the current pick.
 * Touching the ring gives the centre a color based on the touch angle. Pressing and releasing
 * inside the centre reports that color to the caller's listener and closes the dialog, and the OK
 * button does the same with whatever color the centre holds. The constructor casts its context to
 * Activity to inflate the layout, so it must be given an Activity.
 */
package com.melvinex.imageeditor.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

	private ColorChangeListener listener;

	private Activity activity;

	private int initialColor;

	public ColorPickerDialog(Context context, ColorChangeListener listener, int color) {
		super(context);
		activity = (Activity) context;
		this.listener = listener;
		this.initialColor = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorChangeListener centerListener = new ColorChangeListener() {

			@Override
			public void onColorPicked(int color) {
				listener.onColorPicked(color);
				dismiss();
			}
		};

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
		        com.melvinex.imageeditor.R.layout.color_picker_dialog, null);
		final ColorWheel colorWheel = new ColorWheel(getContext(), centerListener, initialColor);
		((TextView) layout.findViewById(com.melvinex.imageeditor.R.id.title_textview))
		        .setText(com.melvinex.imageeditor.R.string.pick_color);
		
		LinearLayout container = (LinearLayout) layout.findViewById(com.melvinex.imageeditor.R.id.color_view_containner);
		
		container.addView(colorWheel);

		Button okbtn = (Button) layout.findViewById(com.melvinex.imageeditor.R.id.ok_button);

		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorPicked(colorWheel.getColor());
				dismiss();
			}
		});

		setContentView(layout);
	}

	public interface ColorChangeListener {
		public void onColorPicked(int color);
	}

	private static class ColorWheel extends View {

		/**
		 * These are the stops of the sweep gradient. The first and last are equal, so the ring has
		 * no seam where the sweep wraps, and interpolateColor walks the same array so picks match
		 * the ring.
		 */
		private final int[] colors;
		private Paint ringPaint;
		private Paint centerPaint;
		/**
		 * All sizes are raw pixels with no density scaling, and the view measures 200 by 200.
		 */
		private int centerRadius = 32;
		private int centerX = 100;
		private int centerY = 100;
		private int ringWidth = 32;
		private ColorChangeListener listener;
		private boolean centerActive;
		private boolean centerPressed;
		private EmbossMaskFilter emboss;

		ColorWheel(Context context, ColorChangeListener listener, int initialColor) {
			super(context);
			this.listener = listener;
			emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

			colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

			SweepGradient s = new SweepGradient(0, 0, colors, null);

			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setShader(s);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(ringWidth);

			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(initialColor);
			centerPaint.setStrokeWidth(5);
		}

		/**
		 * Rounds the step to the nearest integer, so lerp(0, 255, 0.5f) gives 128.
		 */
		private int lerp(int a, int b, float t) {
			return a + Math.round(t * (b - a));
		}

		private int interpolateColor(int[] colors, float unit) {
			// The two guards keep i + 1 inside the array. Without the upper one, a unit of 1 would
			// index past the last stop.
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}

			// With seven stops, a unit of 0.25 gives p = 1.5, so i = 1 and each channel lands
			// halfway between colors[1] and colors[2].
			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;

			// now p is just the fractional part [0...1) and i is the index
			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = lerp(Color.alpha(c0), Color.alpha(c1), p);
			int r = lerp(Color.red(c0), Color.red(c1), p);
			int g = lerp(Color.green(c0), Color.green(c1), p);
			int b = lerp(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		public int getColor() {
			return centerPaint.getColor();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Puts the stroke's centre line at radius 84, so the 32 px ring spans 68 to 100 and
			// its outer edge touches the 200 px bounds.
			float r = centerX - ringPaint.getStrokeWidth() * 0.5f;

			canvas.translate(centerX, centerX);

			// paint color on center circle
			canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
			canvas.drawCircle(0, 0, centerRadius, centerPaint);

			// While the centre is held, a ring 5 px beyond it is drawn. It is opaque while the
			// finger stays inside and half transparent once it leaves. setAlpha changes the
			// paint's color, so the style and color are restored afterwards for the next fill.
			if (centerPressed) {
				int c = centerPaint.getColor();
				centerPaint.setStyle(Paint.Style.STROKE);

				if (centerActive) {
					centerPaint.setAlpha(0xFF);
				} else {
					centerPaint.setAlpha(0x80);
				}
				canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);

				centerPaint.setStyle(Paint.Style.FILL);
				centerPaint.setColor(c);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(centerX * 2, centerY * 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerY;
			boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				centerPressed = inCenter;

				if (inCenter) {
					centerActive = true;
					invalidate();
					break;
				}
				// a touch outside the center picks a color right away
			case MotionEvent.ACTION_MOVE:
				// While the centre is pressed, moves only cause a redraw when the finger crosses
				// the centre's edge. This toggles the highlight without changing the color.
				if (centerPressed) {
					if (centerActive != inCenter) {
						centerActive = inCenter;
					} else {
						return true;
					}
				} else {
					// Any touch outside the centre, even beyond the ring, picks by angle alone. On
					// screen, atan2 grows clockwise from the positive x axis, the same way the
					// sweep runs, so a touch straight below the centre gives pi/2, which is a unit
					// of 0.25.
					float angle = (float) Math.atan2(y, x);
					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle / 6.283186f;
					if (unit < 0) {
						unit += 1;
					}
					centerPaint.setColor(interpolateColor(colors, unit));
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A pick is reported only when the press both starts and ends inside the centre.
				// Releasing outside only clears the highlight.
				if (centerPressed) {
					if (inCenter) {
						listener.onColorPicked(centerPaint.getColor());
					}
					centerPressed = false;
				} else {
					return true;
				}
				invalidate();
				break;
			}
			return true;
		}
	}

}
