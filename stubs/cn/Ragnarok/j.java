// Stand-in for an outside image filter library: hue and saturation.
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class j {

	// turns each colour's hue by the degrees and adds the amount to its saturation
	public static Bitmap a(Bitmap src, int hueDegrees, double saturation) {
		int[] pixels = Filters.pixels(src);
		float[] hsv = new float[3];
		for (int i = 0; i < pixels.length; i++) {
			Color.colorToHSV(pixels[i], hsv);
			hsv[0] = (hsv[0] + hueDegrees) % 360;
			hsv[1] = (float) Math.min(1, hsv[1] + saturation);
			pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
		}
		return Filters.bitmap(pixels, src.getWidth(), src.getHeight());
	}
}
