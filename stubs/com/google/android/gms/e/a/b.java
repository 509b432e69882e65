// Stand-in for the vision library's FaceDetector, under the shrunk names the code uses: it hands
// on to the framework's android.media.FaceDetector; a is its Builder.
package com.google.android.gms.e.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.SparseArray;

public class b {

	private static final int MAX_FACES = 8;

	// isOperational
	public boolean b() {
		// Always true; the vision library's detector gives false until its native files are on the
		// device.
		return true;
	}

	// detect: each face's box is two eye distances wide and high around the eyes' midpoint
	public SparseArray<a_2> a(com.google.android.gms.e.b frame) {
		// the framework's detector takes an RGB_565 bitmap of even width
		Bitmap source = frame.bitmap;
		Bitmap bitmap = Bitmap.createBitmap(source.getWidth() & ~1, source.getHeight(),
				Bitmap.Config.RGB_565);
		new android.graphics.Canvas(bitmap).drawBitmap(source, 0, 0, null);
		FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
		int count = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES)
				.findFaces(bitmap, found);
		SparseArray<a_2> faces = new SparseArray<a_2>();
		for (int i = 0; i < count; i++) {
			PointF mid = new PointF();
			found[i].getMidPoint(mid);
			float eyes = found[i].eyesDistance();
			faces.put(i, new a_2(new PointF(mid.x - eyes, mid.y - eyes), 2 * eyes, 2 * eyes));
		}
		return faces;
	}

	// release
	public void a() {
	}

	public static class a {

		public a(Context context) {
		}

		// setTrackingEnabled
		public a a(boolean tracking) {
			return this;
		}

		// setLandmarkType
		public a a(int landmarkType) {
			return this;
		}

		// setClassificationType
		public a b(int classificationType) {
			return this;
		}

		// build
		public b a() {
			return new b();
		}
	}
}
