/*
 * Shows the editor's current bitmap and lets the user rotate it by fixed steps, flip it
 * horizontally or vertically, or add a reflection, previewing each result before it is kept.
 * Spinner selections and the reflection button all go through runTransform, which computes the new
 * bitmap on a background task while a cancellable progress dialog is shown, then displays it and
 * stores it in pendingBitmap. Every transform starts from sourceBitmap, so they do not stack:
 * picking a flip after a rotation discards the rotation. commitResult hands the pending result, or
 * the untouched source, back to MainActivity and pops this screen.
 */
package com.melvinex.imageeditor.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.utils.BitmapTransforms;
import com.google.android.gms.ads.e_2;

public class RotateFlipReflectionFragment extends android.support.v4.app.g
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private e_2 adView = null;
	/**
	 * Spinner positions match rotateBitmap's cases: position 0 is the label entry and means no
	 * rotation, position 3 maps to 135 degrees.
	 */
	private static final String[] rotateOptions = { "Rotate", "45 degree", "90 degree",
			"135 degree", "180 degree", "225 degree", "270 degree", "315 degree", "360 degree" };

	private ImageView imageView;
	private MainActivity activity;
	private Spinner rotateSpinner;
	private Spinner flipSpinner;

	/**
	 * Taken from the activity when the view is built; it stays the base of every preview until
	 * commitResult replaces it.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Latest successful preview; it stays null until a transform finishes, and then commitResult
	 * keeps sourceBitmap.
	 */
	private Bitmap pendingBitmap;
	/**
	 * Position 0 is the label, 1 horizontal and 2 vertical, matching the indexes flipBitmap
	 * expects.
	 */
	private String[] flipOptions;

	private ArrayAdapter<String> rotateAdapter;

	private ArrayAdapter<String> flipAdapter;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rotate_flip_reflection_layout, null);

		activity = (MainActivity) l();
		// Must be filled before setupViews, which builds flipAdapter from this array.
		flipOptions = new String[] { b(R.string.flip),
				b(R.string.horizontal_flip), b(R.string.vertical_flip) };
		// Read before setupViews, which puts sourceBitmap into the image view.
		sourceBitmap = activity.getBitmap();
		setupViews(rootView);
		d(true);
		return rootView;
	}

	// mode: 1 = rotate, 2 = flip, 3 = reflection
	private void runTransform(final Bitmap bitmap, final int mode, final int value) {
		final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return computeInBackground(params);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				applyResult(result);
			}

			protected Bitmap computeInBackground(Void... params) {
				Bitmap bm = null;
				try {
					// An exception leaves bm null, and an unknown mode also returns null;
					// applyResult then leaves the preview as it was.
					switch (mode) {
						case 1:
							bm = rotateBitmap(value);
							break;
						case 2:
							bm = flipBitmap(value);
							break;
						case 3:
							bm = BitmapTransforms.createReflection(sourceBitmap);
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bm;
			}

			protected void applyResult(Bitmap result) {
				super.onPostExecute(result);
				// A cancelled or failed task shows nothing and keeps the previous pendingBitmap,
				// but the dialog is still dismissed below.
				if (!isCancelled()) {
					if (result != null) {
						pendingBitmap = result;
						imageView.setImageBitmap(result);
					}
				}
				ProgressDialogHelper.dismiss();
			};
		};
		// The dialog is shown before execute so it is up before any result can dismiss it;
		// cancelling it cancels the task with interruption allowed.
		ProgressDialogHelper.show(l(), new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		task.execute();
	}

	/**
	 * Both spinners share this fragment as listener; onItemSelected tells them apart by comparing
	 * the parent with rotateSpinner.
	 */
	private void setupViews(View rootView) {
		imageView = (ImageView) rootView.findViewById(R.id.imageview);
		imageView.setImageBitmap(sourceBitmap);
		rotateSpinner = (Spinner) rootView.findViewById(R.id.rfr_rotate_spinner);
		flipSpinner = (Spinner) rootView.findViewById(R.id.rfr_flip_spinner);
		rotateAdapter = new ArrayAdapter<String>(l(),
				android.R.layout.simple_spinner_item, rotateOptions);
		flipAdapter = new ArrayAdapter<String>(l(),
				android.R.layout.simple_spinner_item, flipOptions);
		rotateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rotateSpinner.setAdapter(rotateAdapter);
		flipSpinner.setAdapter(flipAdapter);
		rotateSpinner.setOnItemSelectedListener(this);
		flipSpinner.setOnItemSelectedListener(this);

		rootView.findViewById(R.id.rfr_reflection_button).setOnClickListener(this);
		rootView.findViewById(R.id.rfr_done_button).setOnClickListener(this);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		// Item id 0 routes to commitResult in the listener below.
		MenuItem done = menu.add(0, 0, 0, R.string.done);
		done.setIcon(R.drawable.done_icon);
		done.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case 0:
						commitResult();
						break;
					case 1:
						runTransform(sourceBitmap, 3, -1);
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// Records the screen as "Reflection" only when l() gives a non-null host, whose
		// application object is cast to ImageEditorApplication.
		android.support.v4.app.h  fa = l();
		if (fa != null) {
			ImageEditorApplication application = (ImageEditorApplication) fa.getApplication();
			application.trackScreen("Reflection");
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.rfr_reflection_button:
				runTransform(sourceBitmap, 3, -1);
				break;
			case R.id.rfr_done_button:
				commitResult();
				break;
			default:
				break;
		}
	}

	/**
	 * If no preview has finished, the unchanged source is what gets handed back.
	 */
	private void commitResult() {
		if (pendingBitmap != null) {
			sourceBitmap = pendingBitmap;
		}
		activity.setBitmap(sourceBitmap);
		activity.popBackStack();
	}

	private Bitmap rotateBitmap(int index) {
		int angle = 0;
		switch (index) {
			case 1:
				angle = 45;
				break;
			case 2:
				angle = 90;
				break;
			case 3:
				angle = 135;
				break;
			case 4:
				angle = 180;
				break;
			case 5:
				angle = 225;
				break;
			case 6:
				angle = 270;
				break;
			case 7:
				angle = 315;
				break;
			case 8:
				angle = 360;
				break;

		}
		// Positions 0 and 8 both end here: 0 leaves angle at 0 and 360 is a full turn, so the
		// source itself is returned with no new bitmap.
		if (angle <= 0 || angle >= 360) {
			return sourceBitmap;
		} else {
			return BitmapTransforms.rotate(sourceBitmap, angle);
		}
	}

	// Spinner index 1 (horizontal flip) maps to mode 2, index 2 (vertical flip) to mode 1
	private Bitmap flipBitmap(int index) {
		int direction = -1;
		switch (index) {
			case 1:
				direction = 2;
				break;
			case 2:
				direction = 1;
				break;
			default:
				break;
		}
		// Position 0, the label entry, leaves direction at -1 and returns the source unchanged.
		if (direction == -1) {
			return sourceBitmap;
		} else {
			return BitmapTransforms.flip(sourceBitmap, direction);
		}
	}

	public void onItemSelected(AdapterView< ? > parent, View view, int position, long id) {

		// Any other spinner is treated as the flip spinner; the position is passed as value and
		// mapped to an angle or direction in the background.
		if (parent == rotateSpinner) {
			runTransform(sourceBitmap, 1, position);
		} else {
			runTransform(sourceBitmap, 2, position);
		}

	}

	public void onNothingSelected(AdapterView< ? > parent) {

	}

	@Override
	public void v() {
		super.v();
		// Clearing adView after calling c() keeps a later call from reaching the same object.
		if(adView != null){
			adView.c();
			adView = null;
		}
	}

	
}
