/*
 * Tests the sticker tool (FrameFragment, sticker button) and the photo frame tool (FrameFragment2,
 * frame button). Both share a frames list and an add_frame_layout, where the chosen overlay sits
 * on top of the picture. A test opens a tool, picks item 1 and presses Done. done() then polls
 * until the activity holds a different bitmap object, because the merged picture arrives later.
 * The trimmer test calls BitmapTrimmer directly and collects its reply through a Handler.
 */
package com.melvinex.imageeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.utils.BitmapTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The stickers (FrameFragment) and the photo frames (FrameFragment2). */
@RunWith(RobolectricTestRunner.class)
public class FrameFragmentTest {

	/**
	 * The colours the test expects to find in the picture after item 1 of the sticker list or of
	 * the frame list is merged.
	 */
	private static final int STICKER = Color.rgb(240, 140, 0), FRAME = Color.rgb(20, 140, 40);

	private static AdapterView<?> list(Fragment tool) {
		return (AdapterView<?>) tool.getView().findViewById(R.id.frames_listview);
	}

	private static void choose(Fragment tool, int item) {
		list(tool).performItemClick(null, item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void done(final MainActivity activity, Fragment tool) throws Exception {
		// Kept by reference: the wait ends when getBitmap returns another object, not when pixels
		// change.
		final Bitmap before = activity.getBitmap();
		Editor.menu(tool, R.string.done);
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getBitmap() != before;
			}
		});
	}

	/**
	 * Scans column by column and returns at the first match; when there is no match it visits
	 * every pixel, which is cheap for test pictures of 60 by 40.
	 */
	private static boolean shows(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aStickerIsMergedIntoThePictureAndTrimmed() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Bitmap picture = activity.getBitmap();
		// with the plain entry Done changes nothing
		Editor.menu(Editor.openTool(activity, R.id.sticker_button), R.string.done);
		// assertSame shows that Done with the plain entry kept the very same bitmap object.
		assertSame(picture, activity.getBitmap());

		Fragment tool = Editor.openTool(activity, R.id.sticker_button);
		choose(tool, 1);
		// Read before Done removes the view. The merged result must come out shorter than this
		// height because the transparent border around the sticker is trimmed.
		int layoutHeight = tool.getView().findViewById(R.id.add_frame_layout).getHeight();
		done(activity, tool);
		assertTrue(shows(activity.getBitmap(), STICKER));
		assertTrue(activity.getBitmap().getHeight() < layoutHeight);
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void aDragMovesTheSticker() throws Exception {
		Fragment tool = Editor.openTool(Editor.startWith(Editor.picture(60, 40)), R.id.sticker_button);
		choose(tool, 1);
		ViewGroup layout = (ViewGroup) tool.getView().findViewById(R.id.add_frame_layout);
		// The last child is the sticker, added on top of the picture.
		ImageView sticker = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
		long now = SystemClock.uptimeMillis();
		// A drag from (10, 10) to (40, 30) moves by 30 and 20, which must become the image
		// matrix's translation.
		sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
		sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 30, 0));
		float[] values = new float[9];
		sticker.getImageMatrix().getValues(values);
		assertEquals(30, values[Matrix.MTRANS_X], 0);
		assertEquals(20, values[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void aPhotoFrameIsMergedIntoThePicture() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Fragment tool = Editor.openTool(activity, R.id.frame_button);
		// one overlay over the picture
		assertEquals(2, ((ViewGroup) tool.getView().findViewById(R.id.add_frame_layout)).getChildCount());
		choose(tool, 1);
		done(activity, tool);
		assertTrue(shows(activity.getBitmap(), FRAME));
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
	}

	private static Drawable firstFrame(Fragment tool) {
		AdapterView<?> list = list(tool);
		// Position 1 is the first frame after the plain entry at 0. getView builds the row
		// directly, without the list laying it out.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		return ((ImageView) row.findViewById(R.id.effect_imageview)).getDrawable();
	}

	@Test
	public void theFramesForThePicturesShapeComeFirst() throws Exception {
		Drawable forPortrait = firstFrame(Editor.openTool(Editor.startWith(Editor.picture(40, 60)), R.id.frame_button));
		// A 40 by 60 picture is portrait, so its first frame must be taller than wide; a 60 by 40
		// picture expects the opposite.
		assertTrue(forPortrait.getIntrinsicHeight() > forPortrait.getIntrinsicWidth());
		Drawable forLandscape = firstFrame(Editor.openTool(Editor.startWith(Editor.picture(60, 40)), R.id.frame_button));
		assertTrue(forLandscape.getIntrinsicWidth() > forLandscape.getIntrinsicHeight());
	}

	@Test
	public void theTrimmerCutsTheTransparentBorder() throws Exception {
		MainActivity activity = Editor.start();
		final Message[] trimmed = new Message[1];
		// Handler() binds to the looper of the creating thread, here the main one, so
		// handleMessage runs there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the system recycles the original
				// after handleMessage returns.
				trimmed[0] = Message.obtain(msg);
			}
		};
		Callable<Boolean> replied = new Callable<Boolean>() {
			public Boolean call() {
				return trimmed[0] != null;
			}
		};

		Bitmap bordered = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Red fills x 2 to 5 and y 3 to 5, so the trimmed bitmap should be 4 wide and 3 high;
		// every other pixel stays transparent, as createBitmap leaves it.
		for (int x = 2; x <= 5; x++) {
			for (int y = 3; y <= 5; y++) {
				bordered.setPixel(x, y, Color.RED);
			}
		}
		BitmapTrimmer.trimBitmapAsync(activity, bordered, handler);
		Editor.waitFor(replied);
		// The test expects the reply's what to be 333 and obj to hold the trimmed bitmap.
		assertEquals(333, trimmed[0].what);
		assertEquals(4, ((Bitmap) trimmed[0].obj).getWidth());
		assertEquals(3, ((Bitmap) trimmed[0].obj).getHeight());

		// nothing opaque: nothing to keep
		trimmed[0] = null;
		BitmapTrimmer.trimBitmapAsync(activity, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), handler);
		Editor.waitFor(replied);
		// With no opaque pixel, the reply is expected to carry a null bitmap.
		assertNull(trimmed[0].obj);
	}
}
