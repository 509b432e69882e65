/*
 * Tests the album screen that lists saved pictures. openAlbum clicks the main screen's album
 * button, builds AlbumEditActivity from the intent that the shadow recorded, and waits until the
 * grid has an adapter or the empty text shows, because the listing appears later. The listing test
 * writes files into a folder named after the app under Pictures on Robolectric's external storage.
 * A tapped picture is handed back to MainActivity by hand, and a long press deletes one.
 */
package com.melvinex.imageeditor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.melvinex.imageeditor.Editor;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.utils.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlbumEditActivityTest {

	private static AlbumEditActivity openAlbum(MainActivity main) throws Exception {
		main.findViewById(R.id.album_button).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() takes the activity through create, start and resume and makes it visible.
		final AlbumEditActivity album = Robolectric.buildActivity(AlbumEditActivity.class, request).setup().get();
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid(album).getAdapter() != null
						|| album.findViewById(R.id.empty_textview).getVisibility() == View.VISIBLE;
			}
		});
		return album;
	}

	private static GridView grid(Activity album) {
		return (GridView) album.findViewById(R.id.album_grid_view);
	}

	@Test
	public void listsReturnsAndDeletesSavedPictures() throws Exception {
		MainActivity main = Editor.start();
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				main.getString(R.string.app_name));
		// The result of mkdir is ignored; if the folder already exists, the files simply go into
		// it.
		folder.mkdir();
		File older = Editor.write(Editor.picture(20, 10), new File(folder, "IMG_1000.jpg"));
		final File newer = Editor.write(Editor.picture(30, 10), new File(folder, "IMG_2000.jpg"));
		// A text file in the same folder; the count of 2 below shows that only pictures are
		// listed.
		FileWriter text = new FileWriter(new File(folder, "notes.txt"));
		text.write("not a picture");
		text.close();

		AlbumEditActivity album = openAlbum(main);
		GridView grid = grid(album);
		assertEquals(2, grid.getAdapter().getCount());
		// The file named IMG_2000 comes first, ahead of IMG_1000.
		assertEquals(newer.getPath(), grid.getAdapter().getItem(0));

		// a tapped picture comes back into the editor
		grid.performItemClick(null, 0, 0);
		assertTrue(album.isFinishing());
		// The built album's result is not delivered on its own, so it is passed to MainActivity by
		// hand under request code 3.
		main.onActivityResult(3, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		final MainActivity editor = main;
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.getBitmap() != null;
			}
		});
		// A width of 30 identifies IMG_2000, the picture that was tapped.
		assertEquals(30, main.getBitmap().getWidth());

		// a long press and Delete removes the file
		album = openAlbum(main);
		grid = grid(album);
		// The long-click listener is called directly; the test expects item 0 of the dialog it
		// shows to delete the file.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Editor.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !newer.exists();
			}
		});
		// The grid drops the deleted entry, while the other file stays on disk.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(older.exists());
	}

	@Test
	public void anEmptyAlbumShowsItsText() throws Exception {
		AlbumEditActivity album = openAlbum(Editor.start());
		assertEquals(View.VISIBLE, album.findViewById(R.id.empty_textview).getVisibility());
		assertEquals(View.GONE, grid(album).getVisibility());
	}

	@Test
	public void thumbnailsAreSampledToAbout200Pixels() throws Exception {
		File dir = Editor.start().getCacheDir();
		// The test expects 1600 by 800 to load as 200 by 100, an eighth on each side, which keeps
		// the 2:1 shape.
		Bitmap large = BitmapLoader.loadBitmap(null, Editor.write(Editor.picture(1600, 800), new File(dir, "l.png")).getPath());
		assertEquals(200, large.getWidth());
		assertEquals(100, large.getHeight());
		// At 150 wide, a picture already under about 200 pixels loads at full size.
		Bitmap small = BitmapLoader.loadBitmap(null, Editor.write(Editor.picture(150, 90), new File(dir, "s.png")).getPath());
		assertEquals(150, small.getWidth());
	}
}
