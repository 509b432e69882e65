// Stand-in for the vision library's Face, under the shrunk name the code uses.
package com.google.android.gms.e.a;

import android.graphics.PointF;

public class a_2 {

	private final PointF position;
	private final float width;
	private final float height;

	a_2(PointF position, float width, float height) {
		this.position = position;
		this.width = width;
		this.height = height;
	}

	// getPosition: the top-left corner
	public PointF a() {
		return position;
	}

	// getWidth
	public float b() {
		return width;
	}

	// getHeight
	public float c() {
		return height;
	}
}
