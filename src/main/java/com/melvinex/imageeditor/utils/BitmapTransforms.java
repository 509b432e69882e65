package com.melvinex.imageeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Turns, flips and reflections, each into a new bitmap.
 */
public class BitmapTransforms {

	/**
	 * The result is large enough to hold the whole turned picture.
	 */
	public static Bitmap rotate(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the turned edges. For example, 100x50 turned by 90 degrees gives
		// 50x100.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * 1 flips top to bottom, 2 left to right.
	 */
	public static Bitmap flip(Bitmap src, int direction) {
		Matrix matrix = new Matrix();
		// Any direction other than 1 flips left to right.
		if (direction == 1) {
			matrix.preScale(1, -1);
		} else {
			matrix.preScale(-1, 1);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/**
	 * The picture with the mirror image of its lower half below it, fading out downwards.
	 */
	public static Bitmap createReflection(Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// For an odd height the lower half gets the extra row; for example, height 5 mirrors rows
		// 2 to 4.
		Bitmap mirror = Bitmap.createBitmap(src, 0, height / 2, width, height - height / 2, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + mirror.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height, null);

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0xb0ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		// DST_IN keeps the mirror's pixels at the gradient's alpha, from 0xb0 at its top down to 0
		// at the bottom.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), fade);
		return result;
	}
}
