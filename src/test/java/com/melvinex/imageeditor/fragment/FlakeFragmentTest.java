/*
 * Tests the falling-flakes tool, whose FlakeView animates on the Choreographer. The Choreographer
 * is paused, so frames run only when frames() moves the main looper's clock on in 20 ms steps,
 * which keeps the animation repeatable. Each test opens the tool, picks a flake and runs five
 * frames. It then checks the menu's flake count, the capture on Done, or the play/pause button,
 * the last by comparing two renders of the view.
 */
package com.melvinex.imageeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.nineoldandroids.FlakeView;
import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlakeFragmentTest {

	private static Fragment openWithFlake(MainActivity activity) {
		// the flakes fall for as long as they are shown: frames run only as the clock moves on
		ShadowChoreographer.setPaused(true);
		Fragment tool = Editor.openTool(activity, R.id.flake_button);
		((AdapterView<?>) tool.getView().findViewById(R.id.frames_listview)).performItemClick(null, 1, 0);
		// Lets the view lay out and draw before the tests measure or render it.
		frames(5);
		return tool;
	}

	/** Moves the clock on frame by frame. */
	private static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// 20 ms per step, so frames(25) lets half a second of animation pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static FlakeView flakes(Fragment tool) {
		return (FlakeView) tool.getView().findViewById(R.id.flakeview);
	}

	@Test
	public void flakesAreCountedByTheMenuAndCapturedByDone() throws Exception {
		MainActivity activity = Editor.startWith(Editor.picture(60, 40));
		Fragment tool = openWithFlake(activity);
		FlakeView flakes = flakes(tool);
		assertEquals(View.VISIBLE, flakes.getVisibility());
		// A freshly picked flake starts with 8 flakes on screen.
		assertEquals(8, flakes.getNumFlakes());
		// Increase doubles while there are fewer than 48
		int[] increased = { 16, 32, 64, 64 };
		// 32 is below 48 and doubles to 64; 64 is not below 48, so the last Increase leaves it at
		// 64.
		for (int count : increased) {
			Editor.menu(tool, R.string.increase);
			assertEquals(count, flakes.getNumFlakes());
		}
		// Decrease halves while there are more than 8
		int[] decreased = { 32, 16, 8, 8 };
		// 16 halves to 8, and 8 is not above 8, so the last Decrease leaves it at 8.
		for (int count : decreased) {
			Editor.menu(tool, R.string.decrease);
			assertEquals(count, flakes.getNumFlakes());
		}
		// the flakes take the picture's displayed size
		assertEquals(flakes.getWidth() * 2, flakes.getHeight() * 3, 3);

		// Read before Done removes the tool; the captured picture is expected to have this
		// layout's width.
		View captured = tool.getView().findViewById(R.id.add_frame_layout);
		Editor.menu(tool, R.string.done);
		// Runs the frames that follow Done before the activity's bitmap is read.
		frames(10);
		Bitmap picture = activity.getBitmap();
		assertEquals(captured.getWidth(), picture.getWidth());
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		boolean flakeShown = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				// rgb(255, 105, 180) is the colour the test takes as a flake's; finding it
				// anywhere shows the flakes were captured into the picture.
				flakeShown |= picture.getPixel(x, y) == Color.rgb(255, 105, 180);
			}
		}
		assertTrue(flakeShown);
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether the flakes move while the clock runs on. */
	private static boolean falling(FlakeView flakes) {
		Bitmap before = draw(flakes);
		frames(25);
		// Bitmap.sameAs compares pixels, so two equal renders 25 frames apart mean the flakes
		// stood still.
		return !before.sameAs(draw(flakes));
	}

	@Test
	public void playPauseStopsAndStartsTheFall() throws Exception {
		Fragment tool = openWithFlake(Editor.startWith(Editor.picture(60, 40)));
		View button = tool.getView().findViewById(R.id.play_pause_button);
		FlakeView flakes = flakes(tool);

		// The flakes are falling after openWithFlake, so the first press pauses them and the
		// second starts them again.
		button.performClick();
		assertFalse(falling(flakes));
		button.performClick();
		assertTrue(falling(flakes));

		// a flake picked while paused falls under its Pause button, and one press pauses it
		button.performClick();
		((AdapterView<?>) tool.getView().findViewById(R.id.frames_listview)).performItemClick(null, 2, 0);
		// Picking a flake while paused starts the fall again, so a single press of the button must
		// then stop it.
		assertTrue(falling(flakes));
		button.performClick();
		assertFalse(falling(flakes));
	}
}
