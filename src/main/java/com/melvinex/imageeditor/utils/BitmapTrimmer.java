/*
 * Crops an image to the box around its non-transparent pixels on a background task while a
 * cancelable progress dialog is shown. The handler then gets a message with what = 333 whose obj
 * is the cropped bitmap, or null when no pixel is visible or cropping threw. Cancelling the dialog
 * cancels the task.
 */
package com.melvinex.imageeditor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.content.DialogInterface;

import com.melvinex.imageeditor.common.ProgressDialogHelper;

public class BitmapTrimmer {

	public static void trimBitmapAsync(final Activity activity, final Bitmap sourceImage, final Handler handler) {
		final AsyncTask task = new AsyncTask() {
			protected Bitmap cropBitmap(Bitmap... images) {
				try {
					return BitmapTrimmer.cropTransparentBorders(images[0]);
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			protected void showResult(Bitmap image) {
				super.onPostExecute(image);
				if (!isCancelled()) {
					Message msg = new Message();
					msg.what = 333;
					msg.obj = image;
					handler.sendMessage(msg);
				}

				ProgressDialogHelper.dismiss();
			}

			protected Object doInBackground(Object[] params) {
				return cropBitmap((Bitmap[])params);
			}

			protected void onPostExecute(Object result) {
				showResult((Bitmap)result);
			}
		};

		ProgressDialogHelper.show(activity, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(task != null) {
					task.cancel(true);
				}
			}
		});

		task.execute(new Bitmap[]{sourceImage});
	}

	private static Bitmap cropTransparentBorders(Bitmap sourceImage) {
		int left = sourceImage.getWidth();
		int right = -1;
		int top = sourceImage.getHeight();
		int bottom = -1;
		for(int y = 0; y < sourceImage.getHeight(); y++) {
			for(int x = 0; x < sourceImage.getWidth(); x++) {
				// Alpha is the top byte of the ARGB value; any alpha above 0 counts as visible.
				int alpha = (sourceImage.getPixel(x,y) >> 24) & 255;
				if(alpha > 0) { 
					if(x < left) {
						left = x;
					}
					if(x > right) {
						right = x;
					}

					if(y < top) {
						top = y;
					}
					if(y > bottom) {
						bottom = y;
					}
				}
			}
		}

		// With left starting at the width and right at -1, an image with no visible pixel keeps
		// right below left and returns null. Example: if only (2, 3) and (5, 7) are visible, the
		// result is a 4 x 5 crop at (2, 3).
		if(right < left || bottom < top) {
			return null;
		}
		return Bitmap.createBitmap(sourceImage, left, top, right - left + 1, bottom - top + 1);
	}
}
