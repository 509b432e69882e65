/*
 * Checks the 3×3 convolution end to end: neighbours weighted by the kernel, division, offset,
 * clamping to 0–255, kept alpha and a zero one-pixel border.
 */
package com.melvinex.imageeditor.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melvinex.imageeditor.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionFilterTest {

	private static Bitmap apply(Bitmap src, double[][] kernel, double divisor, double offset) {
		ConvolutionFilter filter = new ConvolutionFilter(3);
		filter.setKernel(kernel);
		filter.divisor = divisor;
		filter.offset = offset;
		return ConvolutionFilter.applyFilter(src, filter);
	}

	@Test
	public void convolvesWithTheKernelDivisorAndOffsetKeepingAlphaAndAnEmptyBorder() {
		double[][] box = { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };
		Bitmap src = Editor.flat(Color.rgb(90, 10, 250), 5, 4);

		// On a flat colour the all-ones kernel sums nine equal pixels, so red gives 9×90/9+1 = 91,
		// green 11 and blue 251.
		Bitmap averaged = apply(src, box, 9, 1);
		assertEquals(Color.rgb(91, 11, 251), averaged.getPixel(2, 2));
		// alpha is kept
		assertEquals(128, Color.alpha(apply(Editor.flat(Color.argb(128, 90, 10, 250), 5, 4), box, 9, 1).getPixel(2, 2)));
		// the one-pixel border is left empty
		assertEquals(0, averaged.getPixel(0, 0));
		// (4, 3) is the bottom-right pixel of the 5×4 bitmap.
		assertEquals(0, averaged.getPixel(4, 3));

		// sums past 255 and below 0 are clamped
		Bitmap summed = apply(src, box, 1, -100);
		// Here red sums to 810−100, above 255, and green to 90−100 = −10, below 0, so they clamp
		// to 255 and 0.
		assertEquals(Color.rgb(255, 0, 255), summed.getPixel(1, 1));

		// only the kernel's weights count: an edge kernel reads the pixel to the right
		Bitmap picture = Editor.picture(6, 3);
		Bitmap edge = apply(picture, new double[][] { { 0, 0, 0 }, { -1, 0, 0 }, { 1, 0, 0 } }, 1, 0);
		assertEquals(Color.rgb(0, 0, 255), edge.getPixel(2, 1));
		assertEquals(Color.rgb(0, 0, 0), edge.getPixel(1, 1));
	}
}
