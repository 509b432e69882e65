/*
 * Lists the images saved in the app-named storage folder and shows them in a grid, newest first.
 * loadImages runs an AsyncTask behind a cancellable progress dialog. Its onPostExecute either
 * hands the paths to showImages or posts message 111 so the handler swaps in the empty view.
 * Tapping a cell returns that file's Uri with RESULT_OK and finishes. A long press opens a
 * one-item dialog that deletes the file and asks the media scanner to rescan.
 */
package com.melvinex.imageeditor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.c;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.common.storage.ExternalStorageDirectory;
import com.melvinex.imageeditor.common.storage.LegacyStorageDirectory;
import com.melvinex.imageeditor.common.storage.StorageDirResolver;
import com.melvinex.imageeditor.ui.adapter.FileListAdapter;
import com.melvinex.imageeditor.utils.AdManager;
import com.melvinex.imageeditor.utils.BitmapLoader;
import com.google.android.gms.ads.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumEditActivity extends c implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private GridView gridView;

	private FileListAdapter adapter;
	private e_2 adView = null;

	/**
	 * Created on the main thread, so its messages run there. Only 111 is acted on; loadImages
	 * sends it when the listing is null or empty.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// No Images Available
				showEmptyView();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Each call builds a fresh adapter over list, so the grid shows exactly these paths. Click
	 * listeners are attached only here, once there is data to click.
	 */
	private void showImages(ArrayList<String> list) {
		adapter = new FileListAdapter(this, R.layout.camera_grid_cell, list, null);
		if (adapter != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setAdapter(adapter);
		} else {
			finish();
		}
	}

	/**
	 * The path is read before removal, since position indexes the adapter's current list. Removing
	 * it first updates the grid at once. The file is then deleted through BitmapLoader, and the
	 * whole external storage root is scanned so the media store can catch up; the scan callback
	 * only logs.
	 */
	private void deleteImage(final int position) {

		String imagePath = adapter.getItem(position);
		adapter.remove(imagePath);
		adapter.notifyDataSetChanged();

		BitmapLoader.deleteRecursively(new File(imagePath));

		MediaScannerConnection.scanFile(AlbumEditActivity.this,
				new String[] { Environment.getExternalStorageDirectory()
						.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});

	}

	/**
	 * The dialog has a single item, so which is 0 only for Delete. Dismissing the dialog leaves
	 * the file alone; position is the one captured at long-press time.
	 */
	private void confirmDelete(final int position) {
		final CharSequence[] items = { "Delete" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					deleteImage(position);
					break;

				default:
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showEmptyView() {
		gridView.setVisibility(View.GONE);
		View emptyTextView = findViewById(R.id.empty_textview);
		emptyTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * The progress dialog is shown before execute so cancelling it can reach the task through
	 * task.cancel(true). A cancelled AsyncTask gets onCancelled instead of onPostExecute.
	 */
	private void loadImages() {

		final AsyncTask<Void, Integer, ArrayList<String>> task = new AsyncTask<Void, Integer, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// Stays null if anything throws before the list is created; onPostExecute treats
				// null the same as an empty result.
				ArrayList<String> fileList = null;
				try {
					StorageDirResolver storageDirectory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? new ExternalStorageDirectory()
							: new LegacyStorageDirectory();
					File file = storageDirectory.resolve(getString(R.string.app_name));
					// A missing folder is created here; a null listing is handled below and gives
					// an empty list.
					if (!file.isDirectory()) {
						file.mkdir();
					}

					File[] files = BitmapLoader.listFiles(AlbumEditActivity.this, file);
					fileList = new ArrayList<String>();
					if (files != null) {
						// listFiles has no order; names carry the save time, so sorted by name the
						// newest come last
						Arrays.sort(files);
						// newest files first, skipping anything that is not a decodable image
						for (int i = files.length - 1; i >= 0; i--) {
							// Each file is opened for a bounds-only decode, which is why this work
							// stays on the background thread.
							if (!isInvalidImage(files[i])) {
								fileList.add(files[i].getPath());
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return fileList;

			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				super.onPostExecute(result);
				// Runs on the main thread; the progress dialog is dismissed whatever the result.
				if (!isCancelled()) {
					if ((result != null) && (result.size() > 0)) {
						showImages(result);
					} else {
						handler.sendEmptyMessage(111);
					}
				}

				// Dismiss ProgressDialog
				ProgressDialogHelper.dismiss();
			}
		};

		// Create a ProgressDialog to enable cancel loading image
		DialogInterface.OnCancelListener oListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		};

		ProgressDialogHelper.show(this, oListener);

		task.execute();

	}

	/**
	 * Reads only the header: with inJustDecodeBounds set, no pixels are allocated, and outHeight
	 * stays non-positive when the data is not a decodable image. Any exception, such as a missing
	 * or unreadable file, leaves the answer true.
	 */
	public boolean isInvalidImage(File file) {

		boolean invalidImage = true;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			if (options.outHeight > 0) {
				invalidImage = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return invalidImage;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);

		// Looked up before loadImages, whose results fill or hide this grid.
		gridView = (GridView) findViewById(R.id.album_grid_view);

		g().b(true);
		g().a(true);
		loadImages();
		adView = AdManager.createBannerAd(this, (LinearLayout)findViewById(R.id.adview_layout));
		ImageEditorApplication application = (ImageEditorApplication) getApplication();
		application.trackScreen("My_Creation");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// The ad view from onCreate gets its c() call here, and the field is nulled so nothing
		// holds it after destruction.
		if (adView != null) {
			adView.c();
			adView = null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// pass result
		Uri uri = Uri.fromFile(new File(adapter.getItem(position)));
		Intent data = new Intent();
		data.setData(uri);
		// The caller receives the chosen file as the result Intent's data Uri.
		this.setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		confirmDelete(position);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's home button closes the screen without setting a result.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
