// Stand-in for an outside image filter library: brightness and contrast.
package cn.Ragnarok;

import android.graphics.Bitmap;

public class d {

	private static final int BRIGHTNESS = 2;

	// mode 2 adds the value to each channel; mode 1 pushes each channel away from mid-grey by
	// value percent
	public static Bitmap a(Bitmap src, int value, int mode) {
		int[] table = new int[256];
		for (int c = 0; c < 256; c++) {
			table[c] = mode == BRIGHTNESS ? c + value : (int) Math.round((c - 128) * (1 + value / 100.0) + 128);
		}
		return Filters.map(src, table);
	}
}
