// Stand-in for the vision library's Frame, under the shrunk name the code uses: a bitmap to look
// for faces in; a is its Builder.
package com.google.android.gms.e;

import android.graphics.Bitmap;

public class b {

	public final Bitmap bitmap;

	b(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static class a {

		private Bitmap bitmap;

		// setBitmap
		public a a(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		// build
		public b a() {
			// Builds with a null bitmap if none was set; the real Builder throws
			// IllegalStateException.
			return new b(bitmap);
		}
	}
}
