package com.melvinex.imageeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvinex.imageeditor.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the editor under Robolectric, its host here: external storage is mounted as on a device,
 * the Open button's gallery request is answered with the picture named by -Dimage, and what the
 * window then shows is written to -Dout (target/start.png by default).
 * Run: mvn -q test -Dtest=Start -Dimage=photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Without -Dimage the window is written as the editor first shows it, with no picture opened.
	 */
	@Test
	public void start() throws Exception {
		MainActivity activity = Editor.start();
		String image = System.getProperty("image");
		if (image != null) {
			Editor.open(activity, new File(image).getAbsoluteFile());
		}
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the whole window is written, not just the
		// picture.
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		// A relative -Dout path is resolved against the working directory of the test run.
		File out = new File(System.getProperty("out", "target/start.png")).getAbsoluteFile();
		Editor.write(shown, out);
		System.out.println("The window is shown in " + out);
	}
}
