// Pixel helpers shared by the stand-in filters of the outside image filter library.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

class Filters {

	static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	static int[] pixels(Bitmap src) {
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	static Bitmap bitmap(int[] pixels, int width, int height) {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	// applies the table to each colour channel, keeping alpha
	static Bitmap map(Bitmap src, int[] table) {
		int[] pixels = pixels(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), clamp(table[Color.red(p)]),
					clamp(table[Color.green(p)]), clamp(table[Color.blue(p)]));
		}
		return bitmap(pixels, src.getWidth(), src.getHeight());
	}
}
