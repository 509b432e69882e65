/*
 * Drives the drawing tool under Robolectric. Each test starts the activity with a small test
 * picture from the shared Editor helper and opens the tool through its toolbar button. It then
 * acts as a user would: clicking list items, sending touch events to tool.drawView, or answering
 * dialogs. Strokes live on the drawing view as a separate layer, so the tests read them by drawing
 * that view into a fresh bitmap. The activity's picture is read only after Done.
 */
package com.melvinex.imageeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawFragmentTest {

	/**
	 * Positions in the tool's list as performItemClick indexes them, so they must follow the
	 * list's order.
	 */
	private static final int ORIGINAL = 0, COLOR = 1, EMBOSS = 2, BLUR = 3, ERASE = 4, BRUSH_SIZE = 5;

	/**
	 * The cast lets tests reach drawView and onColorPicked directly; it throws if the draw button
	 * opens another fragment type.
	 */
	private static DrawFragment open(MainActivity activity) {
		return (DrawFragment) Editor.openTool(activity, R.id.draw_button);
	}

	private static void choose(DrawFragment tool, int item) {
		((AdapterView<?>) tool.getView().findViewById(R.id.draw_listview)).performItemClick(null, item, 0);
		// Runs what the click posted to the main looper, such as showing a dialog, before the
		// caller inspects the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are the same moment, and meta state 0 means no modifier keys.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A stroke across the middle of the drawing, from x 10 to 150. */
	private static void stroke(DrawFragment tool) {
		// Integer division: a height of 101 gives y 50.
		float y = tool.drawView.getHeight() / 2;
		touch(tool.drawView, MotionEvent.ACTION_DOWN, 10, y);
		touch(tool.drawView, MotionEvent.ACTION_MOVE, 80, y);
		// The x values run 10, 80, 150, so x 80, which strokePixel reads, lies inside the stroke.
		touch(tool.drawView, MotionEvent.ACTION_UP, 150, y);
	}

	private static ViewGroup dialogContainer(Dialog dialog) {
		// Both the colour picker and the brush size dialog put their content in this container,
		// under this spelling of the id.
		return (ViewGroup) dialog.findViewById(R.id.color_view_containner);
	}

	@Test
	public void aStrokeInAPickedColorStaysOnThePicture() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		DrawFragment tool = open(activity);
		choose(tool, COLOR);
		Dialog picker = ShadowDialog.getLatestDialog();
		// straight below the wheel's centre: half way from magenta to blue
		View wheel = dialogContainer(picker).getChildAt(0);
		// A tap needs both events at the same point; the test then expects this point to give
		// rgb(128, 0, 255), both in the live stroke and on the merged picture.
		touch(wheel, MotionEvent.ACTION_DOWN, 100, 190);
		touch(wheel, MotionEvent.ACTION_UP, 100, 190);
		picker.findViewById(R.id.ok_button).performClick();
		assertFalse(picker.isShowing());

		int middle = tool.drawView.getHeight() / 2;
		touch(tool.drawView, MotionEvent.ACTION_DOWN, 10, middle);
		touch(tool.drawView, MotionEvent.ACTION_MOVE, 150, middle);
		// the stroke shows while the finger moves
		assertEquals(Color.rgb(128, 0, 255), strokePixel(tool));
		touch(tool.drawView, MotionEvent.ACTION_UP, 150, middle);
		// After Done the test expects the stroke merged into the activity's bitmap and the
		// fragment back stack empty.
		Editor.menu(tool, R.string.done);
		assertEquals(Color.rgb(128, 0, 255), activity.getBitmap().getPixel(80, middle));
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
	}

	/** The drawing layer's pixel in the middle of the stroke. */
	private static int strokePixel(DrawFragment tool) {
		// A new ARGB_8888 bitmap starts transparent, so any pixel the layer leaves unpainted reads
		// Color.TRANSPARENT.
		Bitmap layer = Bitmap.createBitmap(tool.drawView.getWidth(), tool.drawView.getHeight(), Bitmap.Config.ARGB_8888);
		tool.drawView.draw(new Canvas(layer));
		return layer.getPixel(80, tool.drawView.getHeight() / 2);
	}

	@Test
	public void originalAndEraseRemoveStrokesAndNotThePicture() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		DrawFragment tool = open(activity);
		// Sets the colour directly, without going through the picker dialog.
		tool.onColorPicked(Color.GREEN);
		stroke(tool);
		assertEquals(Color.GREEN, strokePixel(tool));
		choose(tool, ORIGINAL);
		assertEquals(Color.TRANSPARENT, strokePixel(tool));

		stroke(tool);
		choose(tool, ERASE);
		// An erase stroke over the same path clears the pixels that the earlier stroke painted.
		stroke(tool);
		assertEquals(Color.TRANSPARENT, strokePixel(tool));
		int middle = tool.drawView.getHeight() / 2;
		Editor.menu(tool, R.string.done);
		// The picture under the erased stroke keeps its own red after Done, which shows that
		// erasing touched only the layer.
		assertEquals(Color.RED, activity.getBitmap().getPixel(80, middle));
	}

	@Test
	public void theBrushSizeDialogsOkSetsTheSize() throws Exception {
		DrawFragment tool = open(Editor.startWith(Editor.picture(60, 40)));
		choose(tool, BRUSH_SIZE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialogContainer(dialog).getChildAt(1)).setProgress(40);
		dialog.findViewById(R.id.ok_button).performClick();
		assertEquals(40f, tool.drawView.getBrushSize(), 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void embossAndBlurToggle() throws Exception {
		DrawFragment tool = open(Editor.startWith(Editor.picture(60, 40)));
		choose(tool, EMBOSS);
		// Choosing Emboss again clears the mask filter, and choosing the other effect replaces it,
		// as the next asserts check.
		assertTrue(tool.drawView.getPaint().getMaskFilter() instanceof EmbossMaskFilter);
		choose(tool, EMBOSS);
		assertNull(tool.drawView.getPaint().getMaskFilter());
		choose(tool, BLUR);
		assertTrue(tool.drawView.getPaint().getMaskFilter() instanceof BlurMaskFilter);
		choose(tool, EMBOSS);
		assertTrue(tool.drawView.getPaint().getMaskFilter() instanceof EmbossMaskFilter);
	}
}
