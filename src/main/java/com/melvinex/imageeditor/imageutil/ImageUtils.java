/*
 * Runs background work behind a progress dialog, closes Closeables while ignoring errors, and fits
 * bitmaps to a target size. runWithProgress shows a non-cancelable indeterminate dialog and starts
 * a thread whose ProgressTask runs the task. The task then posts the dismissal to the given
 * handler, and it registers with the activity so the dialog follows its show, hide and finish
 * events. fitBitmap either centres the source unscaled or scales it to cover the target and crops
 * the middle.
 */
package com.melvinex.imageeditor.imageutil;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.Closeable;

public class ImageUtils {
	/**
	 * Run given task with a progress dialog, to avoid UI blocking
	 */
	public static void runWithProgress(BaseActivity activity, String title, String message, Runnable task,
	        Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new ProgressTask(activity, task, dialog, handler)).start();
	}

	/**
	 * Closes a closable without throwing any exception
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable t) {
			// ignored
		}
	}


	private static class ProgressTask extends BaseActivity.LifecycleListener implements Runnable {
		private final BaseActivity owner;
		private final ProgressDialog dialog;
		private final Runnable task;
		private final Handler handler;

		public ProgressTask(BaseActivity owner, Runnable task, ProgressDialog dialog, Handler handler) {
			this.owner = owner;
			this.dialog = dialog;
			this.task = task;
			this.owner.addLifecycleListener(this);
			this.handler = handler;
		}

		private final Runnable dismissTask = new Runnable() {
			@Override
			public void run() {
				owner.removeLifecycleListener(ProgressTask.this);
				if (dialog.getWindow() != null) {
					dialog.dismiss();
				}
			}
		};


		@Override
		public void onFinish(BaseActivity activity) {
			// Dismisses at once and drops any pending post, so the dismissal does not run twice.
			dismissTask.run();
			handler.removeCallbacks(dismissTask);
		}

		@Override
		public void onShow(BaseActivity activity) {
			dialog.show();
		}

		@Override
		public void onHide(BaseActivity activity) {
			dialog.hide();
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// Posting in finally dismisses the dialog on the handler's thread whether the task
				// returns or throws.
				handler.post(dismissTask);
			}
		}
	}

	public static Bitmap fitBitmap(Matrix m, Bitmap src, int newWidth, int newHeight, boolean keepScale) {
		int deltaX = src.getWidth() - newWidth;
		int deltaY = src.getHeight() - newHeight;
		// Example: 100x300 into 200x200 copies source rows 50 to 250 at 1:1 into (50,0)-(150,200).
		// This leaves a transparent 50 px strip on each side.
		if (!keepScale && (deltaX < 0 || deltaY < 0)) {
			// No need to resize
			Bitmap target = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(target);
			deltaX = Math.max(0, deltaX / 2);
			deltaY = Math.max(0, deltaY / 2);
			Rect drawingRegion = new Rect(deltaX, deltaY, deltaX + Math.min(newWidth, src.getWidth()), deltaY
			        + Math.min(newHeight, src.getHeight()));
			deltaX = (newWidth - drawingRegion.width()) / 2;
			deltaY = (newHeight - drawingRegion.height()) / 2;
			canvas.drawBitmap(src, drawingRegion, new Rect(deltaX, deltaY, newWidth - deltaX, newHeight - deltaY),
			        null);
			return target;
		}

		// Crop the scaled image to the desired aspect ratio.
		float targetAspectRatio = (float) newWidth / newHeight;
		float imageAspectRatio = (float) src.getWidth() / src.getHeight();
		float factor;
		// The scale makes the source cover both sides of the target. For 400x200 into 100x100, the
		// aspect 2 is above 1, so the factor is 0.5, giving 200x100, and then 50 px are cropped
		// from each side.
		if (imageAspectRatio > targetAspectRatio) {
			factor = (float) newHeight / src.getHeight();
		} else {
			factor = (float) newWidth / src.getWidth();
		}

		// Factors from 0.9 to 1 skip scaling and crop up to about 10% instead. Any other factor
		// overwrites the caller's matrix with the scale.
		if (factor < 0.9f || factor > 1f) {
			// only if factor is x > 1.0 or x < 0.9f then scaling is necessary
			m.setScale(factor, factor);
		} else {
			// else we just don't use a matrix, nor apply filtering to improve
			// performance...
			factor = 1;
			m = null;
		}

		Bitmap scaled = src;
		if (factor != 1f) {
			scaled = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		}
		deltaX = Math.max(0, scaled.getWidth() - newWidth);
		deltaY = Math.max(0, scaled.getHeight() - newHeight);
		// Bitmap.createBitmap may return its source itself when the crop covers all of it, which
		// is why target is compared with scaled below.
		Bitmap target = Bitmap.createBitmap(scaled, deltaX / 2, deltaY / 2, newWidth, newHeight);
		// only the intermediate scaled copy is recycled, never the caller's bitmap or the result
		if (scaled != src && scaled != target) {
			scaled.recycle();
		}
		return target;
	}
}
