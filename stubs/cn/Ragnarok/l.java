// Stand-in for an outside image filter library: a light spot.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class l {

	// brightens the disc around (x, y) by the strength at its centre, fading to nothing at the
	// radius
	public static Bitmap a(Bitmap src, int x, int y, int radius, int strength) {
		int width = src.getWidth();
		int[] pixels = Filters.pixels(src);
		for (int i = 0; i < pixels.length; i++) {
			double distance = Math.hypot(i % width - x, i / width - y);
			if (distance < radius) {
				int add = (int) Math.round(strength * (1 - distance / radius));
				int p = pixels[i];
				pixels[i] = Color.argb(Color.alpha(p), Filters.clamp(Color.red(p) + add),
						Filters.clamp(Color.green(p) + add), Filters.clamp(Color.blue(p) + add));
			}
		}
		return Filters.bitmap(pixels, width, src.getHeight());
	}
}
