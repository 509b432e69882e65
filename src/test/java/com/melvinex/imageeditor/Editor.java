package com.melvinex.imageeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Drives the editor as a person and the device would: starts MainActivity, answers its requests
 * and waits for its background work.
 */
public class Editor {

	public static MainActivity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts MainActivity and opens the picture through the gallery's answer to Open. */
	public static MainActivity startWith(Bitmap picture) throws Exception {
		MainActivity activity = start();
		open(activity, write(picture, new File(activity.getCacheDir(), "picture.png")));
		return activity;
	}

	public static void open(final MainActivity activity, File file) throws Exception {
		activity.findViewById(R.id.open_button).performClick();
		// Takes the Open request, so the result goes back under its request code.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Remembers the old bitmap, so the wait ends only once the loaded one replaces it.
		final Bitmap before = activity.getBitmap();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getBitmap() != before;
			}
		});
	}

	public static File write(Bitmap picture, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A picture whose left half is red and right half blue. */
	public static Bitmap picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		// Clips to the right half so only that half turns blue; for example, at width 60, columns
		// 30 to 59.
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.BLUE);
		return bitmap;
	}

	/** A picture of one colour. */
	public static Bitmap flat(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The pixel that a tool's image view shows at (x, y) of its picture. */
	public static int shown(Fragment tool, int x, int y) {
		ImageView view = (ImageView) tool.getView().findViewById(R.id.imageview);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
	}

	/** Runs the main looper, and lets background work go on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds. Loading and saving run off the main thread, so the loop sleeps and then
		// runs what they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Presses a tool's button and returns the tool once it is open. */
	public static Fragment openTool(MainActivity activity, int button) {
		activity.findViewById(button).performClick();
		// The transaction is committed to the main looper, so it runs here. With no picture,
		// nothing is added and the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Presses the tool's menu item with that title. */
	public static void menu(Fragment tool, int title) {
		RoboMenu menu = new RoboMenu(tool.getActivity());
		// Builds a fresh menu from the tool's own onCreateOptionsMenu; every item whose title
		// matches is clicked.
		tool.onCreateOptionsMenu(menu, tool.getActivity().getMenuInflater());
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(tool.getString(title))) {
				((RoboMenuItem) menu.getItem(i)).click();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
