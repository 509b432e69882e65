package com.melvinex.imageeditor;

import android.app.Application;
import android.util.Log;

/**
 * The screens report what is shown and chosen here; no analytics service is kept, so each report
 * is one log line.
 */
public class ImageEditorApplication extends Application {

	private static final String TAG = "ImageEditor";

	/**
	 * The name goes straight into the log line; a null name shows as "null".
	 */
	public void trackScreen(String screenName) {
		Log.i(TAG, "screen " + screenName);
	}

	public void trackEvent(String category, String action) {
		Log.i(TAG, "event " + category + ": " + action);
	}
}
