package com.melvinex.imageeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Applies a 3 x 3 convolution kernel to a bitmap pixel by pixel. For each pixel, every colour
 * channel is the kernel-weighted sum over its neighbourhood, divided by divisor, plus offset, and
 * clamped to 0..255. Alpha is copied from the centre pixel.
 */
public class ConvolutionFilter {

    public double[][] kernel;
    public double divisor = 1;
    public double offset = 1;

    public ConvolutionFilter(int size) {
        kernel = new double[size][size];
    }

    /**
     * Copies only the top-left 3 x 3 block, so both arrays need at least 3 rows and 3 columns.
     */
    public void setKernel(double[][] values) {

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                kernel[i][j] = values[i][j];
            }
        }
    }

    public static Bitmap applyFilter(Bitmap src, ConvolutionFilter filter) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        if (src.isRecycled()) {
            return result;
        }

        int arr[][] = new int[3][3];

        try {
            // Each window starts at (x, y) and writes to (x + 1, y + 1), so the one-pixel border
            // of result is never written; images under 3 pixels wide or high get no pixels
            // written.
            for (int y = 0; y < height - 2; y++) {
                for (int x = 0; x < width - 2; x++) {
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            // The first index steps along x, so kernel[i][j] weights column offset
                            // i and row offset j.
                            arr[i][j] = src.getPixel(x + i, y + j);
                        }
                    }

                    int delR = 0;
                    int delG = 0;
                    int delB = 0;

                    int orgA = Color.alpha(arr[1][1]);

                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            // Each product is truncated to int as it is added.
                            delR = (int) (delR + Color.red(arr[i][j]) * filter.kernel[i][j]);
                            delG = (int) (delG + Color.green(arr[i][j]) * filter.kernel[i][j]);
                            delB = (int) (delB + Color.blue(arr[i][j]) * filter.kernel[i][j]);
                        }
                    }

                    // Example with all weights 1, divisor 9 and offset 1 on a flat red of 90: 810
                    // / 9 + 1 = 91. Results above 255 or below 0 are clamped below.
                    int R = (int) (delR / filter.divisor + filter.offset);
                    int G = (int) (delG / filter.divisor + filter.offset);
                    int B = (int) (delB / filter.divisor + filter.offset);

                    if (R < 0) {
                        R = 0;
                    } else if (R > 255) {
                        R = 255;
                    }

                    if (G < 0) {
                        G = 0;
                    } else if (G > 255) {
                        G = 255;
                    }

                    if (B < 0) {
                        B = 0;
                    } else if (B > 255) {
                        B = 255;
                    }

                    result.setPixel(x + 1, y + 1, Color.argb(orgA, R, G, B));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return result;
    }

}
