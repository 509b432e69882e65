/*
 * Tests the camera flow. MainActivity's camera button opens CameraFramesActivity, a chosen frame
 * opens CameraActivity with that frame laid over the preview, and the shot travels back up to the
 * editor. There is no real camera under Robolectric, so takePicture calls the activity's picture
 * callback itself with a JPEG made from a 40 by 20 test picture. Results between screens are
 * passed on by hand through the shadows, and other tests set the storage state or swap in
 * BusyCamera. The frame is sent in the selsected_frame and frame_position extras.
 */
package com.melvinex.imageeditor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** The camera is a device: the test hands the picture callback a JPEG of its own. */
	private static void takePicture(CameraActivity camera) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the red and blue halves close to pure, so they clear the 200
		// thresholds in topLeftOfShot.
		Editor.picture(40, 20).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// Only the JPEG bytes are given; the Camera argument is null.
		camera.pictureCallback.onPictureTaken(jpeg.toByteArray(), null);
	}

	private static CameraActivity openCamera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		// Runs work posted during setup, such as opening the camera or showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return camera;
	}

	@Test
	public void takesAPictureWithAFrameThatTheEditorOpens() throws Exception {
		final MainActivity main = Editor.start();
		main.findViewById(R.id.camera_button).performClick();
		Intent framesRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		CameraFramesActivity frames = Robolectric.buildActivity(CameraFramesActivity.class, framesRequest).setup().get();
		GridView grid = (GridView) frames.findViewById(R.id.album_grid_view);
		// The frame grid is expected to hold 43 entries.
		assertEquals(43, grid.getAdapter().getCount());
		// the landscape frames, to the last at 18, are turned upright; the portrait ones from 19 stand as they are
		grid.performItemClick(null, 19, 0);
		// Position 19 is the first portrait frame, which must stand upright over the preview.
		assertTrue(frameUpright(openCamera(shadowOf(frames).getNextStartedActivityForResult().intent)));
		grid.performItemClick(null, 18, 0);
		// The request for landscape position 18 is the one used for the rest of the test.
		Intent cameraRequest = shadowOf(frames).getNextStartedActivityForResult().intent;

		final CameraActivity camera = openCamera(cameraRequest);
		assertTrue(frameUpright(camera));
		takePicture(camera);
		// Moves the clock on 500 ms so that delayed steps after the shot can run before the wait
		// for finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.isFinishing();
			}
		});
		// 1122 is the result code the test expects, and it is used again to pass the result up
		// both screens.
		assertEquals(1122, shadowOf(camera).getResultCode());
		// the closed screen lets the camera go
		Camera device = ReflectionHelpers.getField(camera, "camera");
		// The device is read from the activity's private camera field before destroy; destroying
		// the activity is expected to release that device.
		new Instrumentation().callActivityOnDestroy(camera);
		assertTrue(shadowOf(device).isReleased());

		// The result goes from the camera to the frames screen, which finishes, and from there to
		// MainActivity.
		shadowOf(frames).receiveResult(cameraRequest, 1122, shadowOf(camera).getResultIntent());
		assertTrue(frames.isFinishing());
		shadowOf(main).receiveResult(framesRequest, 1122, shadowOf(frames).getResultIntent());
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getBitmap() != null;
			}
		});
		// The editor's picture is expected to be as wide as the camera preview.
		assertEquals(camera.findViewById(R.id.camera_preview).getWidth(), main.getBitmap().getWidth());
	}

	/** Whether the frame, on top of the preview, is taller than wide. */
	private static boolean frameUpright(CameraActivity camera) {
		ViewGroup preview = (ViewGroup) camera.findViewById(R.id.camera_preview);
		// The last child of the preview is taken as the frame overlay.
		Drawable frame = ((ImageView) preview.getChildAt(preview.getChildCount() - 1)).getDrawable();
		return frame.getIntrinsicHeight() > frame.getIntrinsicWidth();
	}

	@Test
	public void unwritableStorageShowsADialogThatClosesTheScreen() {
		// Read-only storage counts as unwritable, so opening the camera is expected to show the
		// storage dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		CameraActivity camera = openCamera(new Intent().putExtra("selsected_frame", R.drawable.frame_p_o_1)
				.putExtra("frame_position", 20));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(camera.getString(R.string.storage_title), shadowOf(dialog).getTitle());
		// The dialog's positive button closes the camera screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
	}

	@Test
	public void thePictureIsTurnedForTheCamerasFacing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// frame_l_o_1 at position 0 is a landscape frame.
		Intent intent = new Intent().putExtra("selsected_frame", R.drawable.frame_l_o_1).putExtra("frame_position", 0);
		// the back camera turns the picture a quarter clockwise: its red left half goes to the top
		CameraActivity back = openCamera(intent);
		takePicture(back);
		assertEquals(Color.RED, topLeftOfShot(back));

		// the front camera turns it the other way and mirrors it: red goes to the bottom
		CameraActivity front = openCamera(intent);
		// The switch button moves to the front camera; idling runs what the switch posted.
		front.onClick(front.findViewById(R.id.camera_switch_button));
		shadowOf(Looper.getMainLooper()).idle();
		takePicture(front);
		assertEquals(Color.BLUE, topLeftOfShot(front));
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			// Every open call fails with this exception, so no camera can be reached.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraTakesNoPicture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraActivity camera = openCamera(new Intent().putExtra("selsected_frame", R.drawable.frame_p_o_1)
				.putExtra("frame_position", 20));
		// Switching with no camera open must not throw.
		camera.onClick(camera.findViewById(R.id.camera_switch_button));
		View capture = camera.findViewById(R.id.play_pause_button);
		capture.performClick();
		// The capture button staying enabled is the test's sign that no picture was started.
		assertTrue(capture.isEnabled());
	}

	private static int topLeftOfShot(CameraActivity camera) {
		ImageView holder = (ImageView) camera.findViewById(R.id.holder_imageview);
		// Reads pixel (2, 2) of the bitmap the holder shows after the shot.
		int pixel = ((BitmapDrawable) holder.getDrawable()).getBitmap().getPixel(2, 2);
		// A channel above 200 maps to pure red or blue, which absorbs JPEG noise; any other pixel
		// is returned unchanged and fails both asserts.
		return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
	}
}
