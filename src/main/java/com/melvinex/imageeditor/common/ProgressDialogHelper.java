package com.melvinex.imageeditor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melvinex.imageeditor.imageutil.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dialogs shared by the screens. One progress dialog is shown at a time, and dismiss closes it.
 */
public class ProgressDialogHelper {

	/**
	 * Static, so it keeps the dialog after the calling screen is gone, until dismiss drops it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * A cancelable spinner; cancelling it calls the listener.
	 */
	public static void show(Activity activity, DialogInterface.OnCancelListener listener) {
		// Closes any dialog still showing first, so the field never loses track of an open one.
		dismiss();
		progressDialog = ProgressDialog.show(activity, "", "", true, true, listener);
	}

	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Writes the bitmap as a new JPEG in the folder off the UI thread, tells the media scanner,
	 * then sends the handler message 2000 with the file's uri as obj. The last argument is kept
	 * for its one caller; nothing reads it.
	 */
	public static void saveImage(final Activity activity, final Bitmap bitmap, final File folder,
			final Handler handler, boolean unused) {
		final AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {

			@Override
			protected File doInBackground(Void... params) {
				// The name comes from the clock's milliseconds, so each save normally gets a new
				// file beside the earlier ones.
				File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// JPEG at quality 90 out of 100.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write sends no message; the dialog still closes in onPostExecute.
					return null;
				} finally {
					ImageUtils.closeQuietly(out);
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// The dialog closes whether or not the write worked.
				dismiss();
				if (file != null) {
					// Lets the gallery find the new file; the scan's result is not awaited.
					MediaScannerConnection.scanFile(activity, new String[] { file.getPath() }, null, null);
					Message msg = new Message();
					msg.what = 2000;
					msg.obj = Uri.fromFile(file);
					handler.sendMessage(msg);
				}
			}
		};
		// The spinner shows before the task runs. Cancelling it cancels the task, and a cancelled
		// AsyncTask calls onCancelled instead of onPostExecute, so no message is sent.
		show(activity, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		task.execute();
	}

	public static void showDialog(Activity activity, int title, int message, int button,
			DialogInterface.OnClickListener listener) {
		// Not cancelable: the button is the only way to close it.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(button, listener).setCancelable(false).show();
	}

	/**
	 * A listener that closes the activity.
	 */
	public static DialogInterface.OnClickListener createCancelListener(final Activity activity) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
	}

	public static void showConfirmDialog(Activity activity, int title, int message, int yes,
			DialogInterface.OnClickListener yesListener, int no,
			DialogInterface.OnClickListener noListener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).show();
	}
}
