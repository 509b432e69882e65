// Stand-in for an outside image filter library: soft glow.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class v {

	// a blurred copy, its contrast raised by the factor, blended over the picture with the amount
	// as its weight
	public static Bitmap a(Bitmap src, double amount, double contrast) {
		int width = src.getWidth();
		int height = src.getHeight();
		// scaling down and back up with filtering blurs
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, width / 4), Math.max(1, height / 4), true);
		int[] glow = Filters.pixels(Bitmap.createScaledBitmap(small, width, height, true));
		int[] pixels = Filters.pixels(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), blend(Color.red(p), Color.red(glow[i]), amount, contrast),
					blend(Color.green(p), Color.green(glow[i]), amount, contrast),
					blend(Color.blue(p), Color.blue(glow[i]), amount, contrast));
		}
		return Filters.bitmap(pixels, width, height);
	}

	private static int blend(int c, int glow, double amount, double contrast) {
		double g = Filters.clamp((int) Math.round((glow - 128) * contrast + 128));
		return Filters.clamp((int) Math.round(c * (1 - amount) + g * amount));
	}
}
