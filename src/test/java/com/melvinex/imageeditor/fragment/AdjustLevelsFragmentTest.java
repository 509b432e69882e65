package com.melvinex.imageeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdjustLevelsFragmentTest {

	/**
	 * These are row positions in the adjust list. The clicks go by position, so the numbers must
	 * follow the list's order.
	 */
	private static final int ORIGINAL = 0, FACE_LIGHT = 1, FACE_GLOW = 2, GAMMA = 3, BRIGHTNESS = 4,
			CONTRAST = 5, SATURATION = 6, HUE = 7;

	private static void choose(Fragment tool, int item) {
		((AdapterView<?>) tool.getView().findViewById(R.id.adjust_levels_listview)).performItemClick(null, item, 0);
		// Runs the work the click posted before the test reads the tool.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SeekBar seekBar(Fragment tool) {
		return (SeekBar) tool.getView().findViewById(R.id.single_seekbar);
	}

	/** Waits until the tool's preview shows that colour at (x, y). */
	private static void expect(final Fragment tool, final int x, final int y, final int color) throws Exception {
		// The preview is polled because it is not ready as soon as the seek bar moves.
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Editor.shown(tool, x, y) == color;
			}
		});
	}

	private static void preview(Fragment tool, int item, int progress, int color) throws Exception {
		choose(tool, item);
		seekBar(tool).setProgress(progress);
		expect(tool, 0, 0, color);
	}

	@Test
	public void brightnessRaisedWithPlusBrightensThePicture() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Fragment tool = Editor.openTool(activity, R.id.adjust_button);
		// A newly chosen item starts at progress 1, so one press of plus gives 2.
		choose(tool, BRIGHTNESS);
		tool.getView().findViewById(R.id.plus_button).performClick();
		assertEquals(2, seekBar(tool).getProgress());
		// The picture is red on the left and blue on the right. Adding 2 lifts red's zero channels
		// to 2.
		expect(tool, 0, 0, Color.rgb(255, 2, 2));

		Editor.menu(tool, R.string.done);
		assertEquals(Color.rgb(255, 2, 2), activity.getBitmap().getPixel(0, 0));
		assertEquals(Color.rgb(2, 2, 255), activity.getBitmap().getPixel(59, 39));
	}

	@Test
	public void eachAdjustmentPreviewsItsFilter() throws Exception {
		int color = Color.rgb(100, 150, 200);
		MainActivity activity = Editor.startWith(Editor.flat(color, 60, 40));
		Fragment tool = Editor.openTool(activity, R.id.adjust_button);

		// Brightness adds the value to each channel, so 100, 150 and 200 become 102, 152 and 202.
		preview(tool, BRIGHTNESS, 2, Color.rgb(102, 152, 202));
		// contrast: each channel pushed away from mid-grey by the value in percent
		preview(tool, CONTRAST, 50, Color.rgb(86, 161, 236));
		// gamma: progress 20 is a gamma of 2
		preview(tool, GAMMA, 20, Color.rgb(160, 196, 226));
		// hue: turned by 120 degrees
		preview(tool, HUE, 120, Color.rgb(200, 100, 150));
		// saturation: half as much again, so the channels spread apart at the same value
		choose(tool, SATURATION);
		seekBar(tool).setProgress(50);
		expect(tool, 0, 0, Color.rgb(0, 100, 200));
		// face glow: a contrast of 2 on the blurred copy, blended in at 0.4
		preview(tool, FACE_GLOW, 50, Color.rgb(89, 159, 222));
		// face light with no face found: the centre is lit by progress + 30, the corner not
		choose(tool, FACE_LIGHT);
		seekBar(tool).setProgress(1);
		// Progress 1 plus 30 adds 31 at (30, 20), the centre of the 60 by 40 picture.
		expect(tool, 30, 20, Color.rgb(131, 181, 231));
		assertEquals(color, Editor.shown(tool, 0, 0));

		// the picture the tool started from is left as it was
		assertEquals(color, activity.getBitmap().getPixel(0, 0));
	}

	@Test
	public void switchingItemsAsksToKeepThePreviewAndResetsTheRange() throws Exception {
		int color = Color.rgb(100, 150, 200);
		MainActivity activity = Editor.startWith(Editor.flat(color, 60, 40));
		Fragment tool = Editor.openTool(activity, R.id.adjust_button);

		choose(tool, HUE);
		// Hue runs from 0 to 359 degrees, while brightness runs from 0 to 100.
		assertEquals(359, seekBar(tool).getMax());
		choose(tool, ORIGINAL);
		choose(tool, BRIGHTNESS);
		assertEquals(100, seekBar(tool).getMax());
		expect(tool, 0, 0, Color.rgb(101, 151, 201));

		// No leaves the base as it was
		choose(tool, CONTRAST);
		// Leaving a changed preview opens this dialog, which asks whether to keep the change.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After No, the new item again starts at 1.
		assertEquals(1, seekBar(tool).getProgress());
		choose(tool, ORIGINAL);
		assertEquals(color, Editor.shown(tool, 0, 0));

		// Yes makes the preview the new base
		preview(tool, BRIGHTNESS, 2, Color.rgb(102, 152, 202));
		choose(tool, CONTRAST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose(tool, ORIGINAL);
		assertEquals(Color.rgb(102, 152, 202), Editor.shown(tool, 0, 0));
	}
}
