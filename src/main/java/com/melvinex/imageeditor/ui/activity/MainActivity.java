/*
 * Every button comes through onClick. Open, camera and album start other screens for a result, and
 * onActivityResult passes a returned uri to loadImage. loadImage decodes off the UI thread and
 * hands the bitmap back through the handler to setBitmap. The bitmap field is the state the
 * buttons share. The tools need it to be set, and save writes it through ProgressDialogHelper,
 * which later sends the handler message 2000 that shows the saved path. A back stack listener
 * hides the main layout while any tool is open.
 */
package com.melvinex.imageeditor.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.common.storage.ExternalStorageDirectory;
import com.melvinex.imageeditor.common.storage.StorageDirResolver;
import com.melvinex.imageeditor.fragment.AdjustLevelsFragment;
import com.melvinex.imageeditor.fragment.DrawFragment;
import com.melvinex.imageeditor.fragment.FlakeFragment;
import com.melvinex.imageeditor.fragment.FrameFragment;
import com.melvinex.imageeditor.fragment.FrameFragment2;
import com.melvinex.imageeditor.fragment.RotateFlipReflectionFragment;
import com.melvinex.imageeditor.fragment.RotateFragment;
import com.melvinex.imageeditor.imageutil.BaseActivity;
import com.melvinex.imageeditor.imageutil.ImageUtils;
import com.melvinex.imageeditor.utils.AdManager;
import com.melvinex.imageeditor.utils.RateDialog;

import java.io.File;
import java.io.InputStream;

/**
 * The editor: shows the current picture, opens it from the gallery, the camera or the album,
 * opens each tool over it as a fragment on the back stack, and saves it into the album folder.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The album answer is judged by RESULT_OK, the same as open; only the camera answer uses its
	 * own code.
	 */
	private static final int REQUEST_OPEN = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_ALBUM = 3;

	/**
	 * This stays null until the first successful load; openTool and save refuse to act while it is
	 * null.
	 */
	private Bitmap bitmap;
	private ImageView imageView;
	private View mainLayout;

	/**
	 * Message 2000 carries the saved picture's uri.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if (msg.what == 2000) {
				// The uri was made from the saved file, so its path is the file's path.
				Toast.makeText(MainActivity.this, getString(R.string.msg_saved, ((Uri) msg.obj).getPath()),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * This touches the image view, so it must run on the UI thread; loadImage posts to the handler
	 * for that reason.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * The current picture fitted to a list cell.
	 */
	public Bitmap getThumbnail() {
		// This is 64 density-independent pixels turned into real pixels; for example, density 2
		// gives a 128-pixel cell.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		return ImageUtils.fitBitmap(new Matrix(), bitmap, size, size, true);
	}

	public void popBackStack() {
		getFragmentManager().popBackStack();
		AdManager.showInterstitial(this);
	}

	private void openTool(android.support.v4.app.g tool) {
		// the tools read the picture as they open
		if (bitmap == null) {
			Toast.makeText(this, R.string.msg_no_picture, Toast.LENGTH_SHORT).show();
			return;
		}
		// Putting the tool on the back stack lets the back key remove it, and the back stack
		// listener then shows the main layout again.
		getFragmentManager().beginTransaction().add(R.id.fragment_container, tool).addToBackStack(null)
				.commit();
	}

	private void save() {
		if (bitmap == null) {
			Toast.makeText(this, R.string.msg_no_picture, Toast.LENGTH_SHORT).show();
			return;
		}
		StorageDirResolver storageDirectory = new ExternalStorageDirectory();
		// The album folder is named after the app and sits inside the public pictures folder.
		File rootDir = storageDirectory.resolve(getString(R.string.app_name));
		if (!rootDir.isDirectory()) {
			rootDir.mkdir();
		}
		ProgressDialogHelper.saveImage(this, bitmap, rootDir, handler, false);
	}

	/**
	 * Decodes the picture off the UI thread, at the largest power-of-two sample size that keeps
	 * it at least as large as the screen.
	 */
	private void loadImage(final Uri uri) {
		// The display metrics are read on the UI thread before the background work starts.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		ImageUtils.runWithProgress(this, getString(R.string.app_name), getString(R.string.loading),
				new Runnable() {
					@Override
					public void run() {
						InputStream in = null;
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// This first pass reads only the size. It uses up the stream, so a
							// second stream is opened for the real decode.
							options.inJustDecodeBounds = true;
							in = getContentResolver().openInputStream(uri);
							BitmapFactory.decodeStream(in, null, options);
							ImageUtils.closeQuietly(in);

							// For example, a 4000×3000 picture on a 1920×1080 screen: 4000/2 =
							// 2000 ≥ 1920 gives sample size 2, then 4000/4 = 1000 < 1920 stops, so
							// the decode is 2000×1500. A 60-pixel picture stays at sample size 1.
							int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
							int side = Math.max(options.outWidth, options.outHeight);
							options = new BitmapFactory.Options();
							options.inSampleSize = 1;
							while (side / (options.inSampleSize * 2) >= screen) {
								options.inSampleSize *= 2;
							}
							in = getContentResolver().openInputStream(uri);
							final Bitmap loaded = BitmapFactory.decodeStream(in, null, options);
							// A stream that cannot be decoded gives null, and the current picture
							// is left as it was.
							if (loaded != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										setBitmap(loaded);
									}
								});
							}
						} catch (Exception e) {
							// Any failure, such as an unreadable uri, is only logged, and the
							// picture stays the same.
							e.printStackTrace();
						} finally {
							// in holds the stream opened last, so this closes the second stream,
							// or the first one if an error came before the second was opened.
							ImageUtils.closeQuietly(in);
						}
					}
				}, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera screen's answer counts only with result code 1122; every other request needs
		// RESULT_OK.
		boolean picked = (requestCode == REQUEST_CAMERA) ? resultCode == 1122 : resultCode == RESULT_OK;
		// An answer with no data or no uri changes nothing.
		if (picked && data != null && data.getData() != null) {
			loadImage(data.getData());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_button:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_OPEN);
			break;
		case R.id.camera_button:
			startActivityForResult(new Intent(this, CameraFramesActivity.class), REQUEST_CAMERA);
			break;
		case R.id.album_button:
			startActivityForResult(new Intent(this, AlbumEditActivity.class), REQUEST_ALBUM);
			break;
		case R.id.adjust_button:
			openTool(new AdjustLevelsFragment());
			break;
		case R.id.draw_button:
			openTool(new DrawFragment());
			break;
		case R.id.flake_button:
			openTool(new FlakeFragment());
			break;
		case R.id.sticker_button:
			openTool(new FrameFragment());
			break;
		case R.id.frame_button:
			openTool(new FrameFragment2());
			break;
		case R.id.rotate_button:
			openTool(new RotateFragment());
			break;
		case R.id.flip_button:
			openTool(new RotateFlipReflectionFragment());
			break;
		case R.id.save_button:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		imageView = (ImageView) findViewById(R.id.main_imageview);
		mainLayout = findViewById(R.id.main_layout);
		for (int id : new int[] { R.id.open_button, R.id.camera_button, R.id.album_button,
				R.id.adjust_button, R.id.draw_button, R.id.flake_button, R.id.sticker_button,
				R.id.frame_button, R.id.rotate_button, R.id.flip_button, R.id.save_button }) {
			findViewById(id).setOnClickListener(this);
		}
		// the picture and its buttons show while no tool is open
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// The main layout is visible only when the back stack is empty, that is, when no
				// tool is open.
				mainLayout.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE
						: View.GONE);
			}
		});
		RateDialog.showRatePromptIfNeeded(this, handler);
		AdManager.showInterstitial(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.reset();
	}
}
