/*
 * Tests the rotate tool and the rotate, flip and reflection tool on a 60 by 40 test picture. Both
 * tools show their preview in an ImageView whose bitmap the tests read. Preview changes arrive
 * later, so each test polls with Editor.waitFor until the preview has the expected size, pixel or
 * object, then presses Done and checks the activity's bitmap. Spinners are driven with
 * setSelection and then an idle main looper.
 */
package com.melvinex.imageeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** RotateFragment and RotateFlipReflectionFragment. */
@RunWith(RobolectricTestRunner.class)
public class RotateFragmentTest {

	private static Bitmap shown(Fragment tool) {
		// Assumes the preview holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) tool.getView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
	}

	/** Waits until the tool shows a picture of that size. */
	private static void expect(final Fragment tool, final int width, final int height) throws Exception {
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must match, so a preview that is only as wide as expected keeps the
				// wait going.
				return shown(tool).getWidth() == width && shown(tool).getHeight() == height;
			}
		});
	}

	private static void select(Fragment tool, int spinner, int position) {
		((Spinner) tool.getView().findViewById(spinner)).setSelection(position);
		// Idling lets the new selection reach the spinner's listener before the test starts
		// waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aQuarterTurnSwapsWidthAndHeight() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Fragment tool = Editor.openTool(activity, R.id.rotate_button);
		// Spinner entry 2 is expected to be a quarter turn: the preview becomes 40 by 60 and the
		// seek bar shows 90.
		select(tool, R.id.rotate_spinner, 2);
		expect(tool, 40, 60);
		assertEquals(90, ((SeekBar) tool.getView().findViewById(R.id.rotate_seekbar)).getProgress());
		Editor.menu(tool, R.string.done);
		assertEquals(40, activity.getBitmap().getWidth());
		assertEquals(60, activity.getBitmap().getHeight());
	}

	@Test
	public void noTurnAndAFullTurnLeaveThePicture() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Bitmap picture = activity.getBitmap();
		Fragment tool = Editor.openTool(activity, R.id.rotate_button);
		// one degree by the plus button turns it into a larger bitmap
		tool.getView().findViewById(R.id.plus_button).performClick();
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A 1 degree turn needs a box about 60.7 wide (60·cos 1° + 40·sin 1°) to hold the
				// turned corners, so the width passes 60.
				return shown(tool).getWidth() > 60;
			}
		});
		// and minus, back at 0, shows the picture as it is
		tool.getView().findViewById(R.id.minus_button).performClick();
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Identity check: at 0 degrees the tool is expected to show the very bitmap object
				// it started from.
				return shown(tool) == picture;
			}
		});
		// Spinner entry 8 is expected to be a full turn, so the seek bar reaches 360 and the size
		// stays 60 by 40.
		select(tool, R.id.rotate_spinner, 8);
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((SeekBar) tool.getView().findViewById(R.id.rotate_seekbar)).getProgress() == 360;
			}
		});
		expect(tool, 60, 40);
		Editor.menu(tool, R.string.done);
		// After a full turn, Done is expected to keep the original bitmap object rather than a
		// copy.
		assertTrue(picture == activity.getBitmap());
	}

	@Test
	public void aHorizontalFlipMovesTheLeftColumnToTheRight() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		final Fragment tool = Editor.openTool(activity, R.id.flip_button);
		// Flip entry 1 is horizontal: the test picture's blue right column moves to x 0, and its
		// red left column moves to x 59.
		select(tool, R.id.rfr_flip_spinner, 1);
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Editor.shown(tool, 0, 0) == Color.BLUE;
			}
		});
		// This tool has its own Done button, used here instead of the menu; idling runs what the
		// click posted.
		tool.getView().findViewById(R.id.rfr_done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, activity.getBitmap().getPixel(0, 0));
		assertEquals(Color.RED, activity.getBitmap().getPixel(59, 0));
	}

	@Test
	public void aReflectionIsTallerWithThePictureOnTop() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		final Fragment tool = Editor.openTool(activity, R.id.flip_button);
		tool.getView().findViewById(R.id.rfr_reflection_button).performClick();
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(tool).getHeight() > 40;
			}
		});
		Editor.menu(tool, R.string.done);
		Bitmap reflected = activity.getBitmap();
		// A height of 60 leaves 20 rows under the picture's 40 for the mirror image, while the
		// picture itself stays on top unchanged.
		assertEquals(60, reflected.getHeight());
		assertEquals(Color.RED, reflected.getPixel(0, 0));
		assertEquals(Color.BLUE, reflected.getPixel(59, 39));
		// the mirror image fades out downwards
		assertTrue(Color.alpha(reflected.getPixel(0, 41)) > Color.alpha(reflected.getPixel(0, 59)));
	}
}
