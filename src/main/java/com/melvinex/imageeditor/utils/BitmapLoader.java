/*
 * Reads images from storage as small bitmaps and manages the app's external files folder.
 * decodeSampledBitmap first reads only the image bounds, then picks a power-of-two sample size
 * that brings the longer side near 200 px and decodes with it. The result is kept in a static map
 * of soft references keyed by absolute path. Other helpers report the storage state, list or
 * create folders, and delete a folder tree on a background thread.
 */
package com.melvinex.imageeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.melvinex.imageeditor.imageutil.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapLoader {
	private static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public static int getStorageState() {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			// Media is mounted read/write - we are ok, continue
			return 2;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Media is mounted read only - read only
			return 1;
		}
		else {
			// Something else...  SDCard removed or missing, etc
			return 0;
		}
	}

	public static Bitmap loadBitmap(Context context, String path) {
		return decodeSampledBitmap(new File(path));
	}

	public static File getAppExternalDir(Context context) {
		try {
			return context.getExternalFilesDir(null);
		}
		catch(NoSuchMethodError ex) {
			return new File( "/sdcard/Android/data/com.example.imageeditor/files" );
		}
	}

	public static void deleteRecursively(final File target) {
		// Deletion runs on a new thread, so the method returns before the files are gone.
		Thread  t = new Thread() {
			@Override
			public void run() {
				super.run();
				if( target.exists() && target.isDirectory() )  {
					List<File> children = new ArrayList<File>(Arrays.asList(target.listFiles()));
					// Lists the whole tree, each folder before what it holds, then deletes from the
					// end, so that each folder is empty when its turn comes.
					for( int i = 0; i < children.size(); i++ )  {
						File[] inner = children.get(i).listFiles();
						if( inner != null ) {
							children.addAll(Arrays.asList(inner));
						}
					}
					for( int i = children.size() - 1; i >= 0; i--  )  {
						children.get(i).delete();
					}
				}

				target.delete();
			}
		};

		t.start();
	}

	public static File[] listFiles(Context context, File dir) {
		if( dir == null ) {
			return getAppExternalDir( context ).listFiles();
		}
		else {
			if( !dir.exists() ) {
				// mkdir creates only the last folder, so if a parent is missing, dir stays absent
				// and listFiles returns null.
				dir.mkdir();
			}
		}
		return dir.listFiles();
	}

	private static Bitmap decodeSampledBitmap(File file) {
		String key = file.getAbsolutePath();
		// A hit needs a reference that has not been cleared; a cleared or failed entry falls
		// through to a fresh decode.
		if( bitmapCache.containsKey( file.getAbsolutePath() ) && bitmapCache.get( file.getAbsolutePath() ) != null  && bitmapCache.get( file.getAbsolutePath() ).get() != null ) {
			return bitmapCache.get( file.getAbsolutePath() ).get();
		}

		Bitmap img = null;
		FileInputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			in = new FileInputStream(file);
			BitmapFactory.decodeStream( in , null, options);
			in.close();

			int maxSize = 200;
			// The exponent is round(log2(longest side / 200)): 1600 x 1200 gives log2(8) = 3 and a
			// sample size of 8, about 200 x 150; a 500 px side gives round(1.32) = 1, so size 2,
			// about 250.
			int inSampleSize = (options.outHeight > maxSize || options.outWidth > maxSize) ? (int) Math.pow( 2, (int) Math.round( Math.log( maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log( 0.5 )) ) : 1;

			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = inSampleSize;

			in = new FileInputStream(file);
			img = BitmapFactory.decodeStream(in, null, options1);

			in.close();
		} 
		catch(OutOfMemoryError ex) {
			ex.printStackTrace();
			ImageUtils.closeQuietly(in);
		}
		catch(IOException ex) { } 

		// After a failed decode img is null and is still stored, but the check above treats that
		// entry as a miss next time.
		SoftReference storage =  new SoftReference<Bitmap>( img );
		bitmapCache.put(key, storage);

		return img;
	}
}
