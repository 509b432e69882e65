package com.melvinex.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.e.a.a_2;
import com.google.android.gms.e.a.b;

public class FaceDetectionHelper {

	public static SparseArray<a_2> detectFaces(Context context, Bitmap image) {

		b detector = new b.a(context)
		.a(true)
		.a(1)
		.b(1)
		.a();

		// Returns null when the detector is not ready; the detector is released either way.
		try {
			if (detector.b()) {
				return detector.a(new com.google.android.gms.e.b.a().a(image).a());
			} 
		} finally {
			detector.a();
		}

		return null;
	}
}
