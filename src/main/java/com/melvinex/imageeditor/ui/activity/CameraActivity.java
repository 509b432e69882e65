/*
 * Takes a photo with a chosen frame drawn over the camera preview and returns the saved image.
 * onCreate opens camera 0 and stacks a CameraPreview and a MultiTouchImageView frame in
 * previewContainer. The capture button calls takePicture, and pictureCallback turns and scales the
 * shot into holderImage before posting message 1111. That handler case snapshots photo and frame
 * together and saves it through ProgressDialogHelper.saveImage. A 2000 message carrying a Uri ends
 * the activity with result code 1122.
 */
package com.melvinex.imageeditor.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.c;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.common.storage.ExternalStorageDirectory;
import com.melvinex.imageeditor.common.storage.LegacyStorageDirectory;
import com.melvinex.imageeditor.common.storage.StorageDirResolver;
import com.melvinex.imageeditor.customviews.CameraPreview;
import com.melvinex.imageeditor.customviews.MultiTouchImageView;
import com.melvinex.imageeditor.utils.BitmapLoader;

import java.io.File;

public class CameraActivity extends c implements View.OnClickListener {

	private CameraPreview preview;
	private ImageView holderImage;
	private RelativeLayout previewContainer;
	private MultiTouchImageView frameView;
	private Camera camera;
	private Button captureButton;
	private StorageDirResolver storageResolver = null;
	/**
	 * Holds a facing constant, not a camera index. pictureCallback reads it to choose the
	 * rotation, and switchCamera toggles it.
	 */
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * Opens index 0, which switchCamera also treats as the back camera. If open throws, as when
	 * the camera is busy, null is returned and the capture button then does nothing.
	 */
	private Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open(0);
		} catch (Exception exc) {
			// Camera not available
		}

		return camera;
	}

	/**
	 * Returns the first index whose facing is front, or -1 when there is none; onCreate hides the
	 * switch button on -1.
	 */
	private int findFrontCameraId() {

		int i = 0;

		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}

		return -1; // No front-facing camera found
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A delayed 1111 can arrive after the user leaves; checking isFinishing keeps it from
			// saving then.
			if (CameraActivity.this.isFinishing()) {
				return;
			}

			Bitmap bitmap = null;
			switch (msg.what) {
			case 333:
				bitmap = (Bitmap) msg.obj;
				saveBitmap(bitmap);

				break;

			case 1111:
				// capture the preview together with the frame overlay
				bitmap = previewContainer.getDrawingCache();
				// The snapshot needs the drawing cache that pictureCallback enables. The frame is
				// hidden afterwards because the bitmap already contains it.
				holderImage.setImageBitmap(bitmap);
				frameView.setVisibility(View.GONE);
				saveBitmap(bitmap);

				break;

			case 2000:
				// saved image: hand its uri back to the caller
				Uri uri = (Uri) msg.obj;
				Intent data = new Intent();
				data.setData(uri);
				// CameraFramesActivity passes the result on only for this code under its request
				// 1234.
				setResult(1122, data);
				finish();
				break;

			default:
				break;
			}
		}

	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// The JPEG is decoded at full size and turned 90 degrees for the back camera, or 270
			// and mirrored for the front one. It is then stretched to the preview's size: a
			// 1600x1200 shot becomes 1200x1600 and is then scaled to the preview view's width and
			// height. Each intermediate bitmap is recycled once the next one exists.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			Matrix matrix = new Matrix();
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				matrix.postRotate(90);
			} else {
				// front camera: rotate and mirror
				matrix.postRotate(270);
				matrix.postScale(-1, 1);
			}
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			bitmap.recycle();

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, preview.getWidth(),
					preview.getHeight(), false);
			rotatedBitmap.recycle();

			holderImage.setImageBitmap(scaledBitmap);
			holderImage.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
			// The photo now stands in for the live preview. The 500 ms delay lets it be drawn
			// before message 1111 reads the drawing cache.
			previewContainer.setDrawingCacheEnabled(true);
			handler.sendEmptyMessageDelayed(1111, 500);

		}
	};

	private void initStorageResolver() {
		// Only state 2 from BitmapLoader creates the resolver. Any other state shows a dialog
		// whose cancel goes to the listener from createCancelListener.
		int state = BitmapLoader.getStorageState();
		if (state == 2) {
			storageResolver = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? new ExternalStorageDirectory()
					: new LegacyStorageDirectory();
		} else {
			ProgressDialogHelper.showDialog(CameraActivity.this,
					R.string.storage_title, R.string.storage_msg,
					android.R.string.ok,
					ProgressDialogHelper.createCancelListener(this));
		}

	}

	/**
	 * The old camera must be released before Camera.open. The back camera is index 0, as in
	 * openCamera, and the front one the index findFrontCameraId gives; with none opened, camera
	 * stays null.
	 */
	private void switchCamera() {
		
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Toggled before opening, so cameraId already names the camera being opened.
		cameraId = (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;

		try {
			camera = Camera.open(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : findFrontCameraId());
			// The old preview is bound to the released camera, so a new CameraPreview replaces it.
			previewContainer.removeView(preview);
			preview = new CameraPreview(CameraActivity.this, camera);
			previewContainer.addView(preview);
			// keep the frame overlay above the new preview
			previewContainer.removeView(frameView);
			previewContainer.addView(frameView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveBitmap(Bitmap bitmap) {

		// Always resolves through ExternalStorageDirectory into the app-named folder, creating it
		// if missing. It is the same folder AlbumEditActivity lists.
		StorageDirResolver storageDirectory = new ExternalStorageDirectory();
		File rootDir = storageDirectory.resolve(getString(R.string.app_name));
		if (!rootDir.isDirectory()) {
			rootDir.mkdir();
		}

		ProgressDialogHelper.saveImage(CameraActivity.this, bitmap, rootDir,
				handler, false);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.play_pause_button:
			if (camera != null) {
				camera.takePicture(null, null, pictureCallback);
				// Disabled so a second press cannot start another capture while one is pending;
				// nothing here enables it again.
				v.setEnabled(false);
			}

			break;

		case R.id.camera_switch_button:
			switchCamera();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing here frees the camera for other apps.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_layout);
		// The camera is opened before the preview is built around it. The preview is added to the
		// container before frameView, so the frame draws on top.
		camera = openCamera();
		preview = new CameraPreview(this, camera);
		holderImage = (ImageView) findViewById(R.id.holder_imageview);
		previewContainer = (RelativeLayout) findViewById(R.id.camera_preview);
		captureButton = (Button) findViewById(R.id.play_pause_button);
		
		ImageView cameraSwitch = (ImageView) findViewById(R.id.camera_switch_button);
		if(findFrontCameraId()!=-1){
			cameraSwitch.setOnClickListener(this);
		}else{
			cameraSwitch.setVisibility(View.GONE);
		}

		
		// A missing extra gives -1, which also takes the rotated branch below.
		int position = getIntent().getIntExtra("frame_position", -1);

		captureButton.setOnClickListener(this);
		previewContainer.addView(preview);
		holderImage.setVisibility(View.GONE);
		frameView = new MultiTouchImageView(this);
		// the first frames are stored in landscape and need to be rotated
		if (position <= 18) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					getIntent().getIntExtra("selsected_frame", -1));
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			frameView.setImageBitmap(rotatedBitmap);
		} else {
			frameView.setImageResource(getIntent().getIntExtra(
					"selsected_frame", -1));
		}

		previewContainer.addView(frameView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		initStorageResolver();
		Toast.makeText(this, getText(R.string.tips_msg), Toast.LENGTH_LONG).show();

		ImageEditorApplication application = (ImageEditorApplication) getApplication();
		application.trackScreen("Camera_With_Frame");
		// getResourceEntryName throws when the extra is missing or not a resource id, so the event
		// is skipped instead of crashing onCreate.
		try {
			application.trackEvent("Camera_Frame", getResources()
					.getResourceEntryName(
							getIntent().getIntExtra("selsected_frame", -1)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
