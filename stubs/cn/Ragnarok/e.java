// Stand-in for an outside image filter library: gamma correction.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class e {

	public static Bitmap a(Bitmap src, float gamma) {
		int[] table = new int[256];
		for (int c = 0; c < 256; c++) {
			table[c] = (int) Math.round(255 * Math.pow(c / 255.0, 1 / gamma));
		}
		return Filters.map(src, table);
	}
}
