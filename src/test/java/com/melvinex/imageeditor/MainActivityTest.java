/*
 * Runs the editor under Robolectric through the Editor helpers. The tests cover opening and saving
 * a picture, refusing a tool when there is no picture, and when the rate prompt appears. The rate
 * tests seed or leave empty the prompt's first-launch record, then count launches through
 * Editor.start.
 */
package com.melvinex.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensAPictureAndSavesItIntoTheAlbum() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		// 60 is far below any screen size, so loadImage keeps sample size 1 and the full width.
		assertEquals(60, activity.getBitmap().getWidth());

		activity.findViewById(R.id.save_button).performClick();
		final File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.app_name));
		// Saving runs in the background; the toast appears only after the handler gets message
		// 2000, so waiting for it means the file is written.
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		File[] saved = album.listFiles();
		// Exactly one file shows that a single save wrote a single new picture into the album
		// folder.
		assertEquals(1, saved.length);
		assertEquals(activity.getString(R.string.msg_saved, saved[0].getPath()), ShadowToast.getTextOfLatestToast());
		Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
		// The JPEG keeps the picture's size: 60×40.
		assertEquals(60, decoded.getWidth());
		assertEquals(40, decoded.getHeight());
	}

	@Test
	public void aToolNeedsAPicture() {
		MainActivity activity = Editor.start();
		// With no picture, openTool returns before adding a fragment, so the container holds
		// nothing.
		assertNull(Editor.openTool(activity, R.id.adjust_button));
		assertEquals(activity.getString(R.string.msg_no_picture), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRatePromptComesFromTheFourthLaunchAfterTwoDays() {
		Context context = RuntimeEnvironment.getApplication();
		long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
		// Storing a first launch three days ago puts the two-day wait behind us, so only the
		// launch count is left to decide.
		context.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", threeDaysAgo).commit();

		for (int launch = 1; launch <= 3; launch++) {
			Editor.start();
		}
		// Three launches are not yet enough for the prompt.
		assertNull(ShadowDialog.getLatestDialog());

		Editor.start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Rate, on a device with no app store, closes it and it comes again
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The buttons are read from the first child of the dialog's content view, by position.
		ViewGroup buttons = (ViewGroup) dialog.findViewById(android.R.id.content);
		((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		Editor.start();
		dialog = ShadowDialog.getLatestDialog();
		// No thanks stops it for good
		buttons = (ViewGroup) dialog.findViewById(android.R.id.content);
		((ViewGroup) buttons.getChildAt(0)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Clearing the last dialog means the null check below sees only what the next launch
		// shows.
		ShadowDialog.reset();
		Editor.start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theRatePromptWaitsTwoDays() {
		// With no first-launch record stored, even five launches show no prompt, because the two
		// days have not passed.
		for (int launch = 1; launch <= 5; launch++) {
			Editor.start();
		}
		assertNull(ShadowDialog.getLatestDialog());
	}
}
