/*
 * Shows the editor's bitmap and lets the user rotate it to any whole-degree angle up to 360 with
 * preset spinner steps, a seek bar, or plus and minus buttons. The seek bar is the shared state: a
 * spinner choice rotates the image and then moves the bar to the chosen angle, and any bar change
 * not made by dragging calls updateValue, which shows the number briefly and starts a rotation for
 * that angle. Each rotation runs on a background task behind a cancellable progress dialog and
 * starts from sourceBitmap, with the latest result kept in previewBitmap until commitResult gives
 * it to MainActivity.
 */
package com.melvinex.imageeditor.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.utils.BitmapTransforms;
import com.google.android.gms.ads.e_2;

public class RotateFragment extends android.support.v4.app.g implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

	private e_2 adView = null;
	private ImageView imageView;
	private MainActivity activity;
	private Spinner rotateSpinner;
	private SeekBar seekBar;
	private Bitmap sourceBitmap;
	/**
	 * Last value reported by the seek bar, kept within 0 to 360 by setMax(360); updateValue uses
	 * it as the angle.
	 */
	private int progress;

	private TextView valueText;
	/**
	 * Latest finished rotation; it stays null until a task succeeds, and then commitResult keeps
	 * sourceBitmap.
	 */
	private Bitmap previewBitmap;

	private ArrayAdapter<String> rotateAdapter;
	/**
	 * Same order as computeRotation's cases: position 2 is "90 degree" and maps to angle 90.
	 */
	private static final String[] rotateOptions = { "Rotate", "45 degree", "90 degree",
			"135 degree", "180 degree", "225 degree", "270 degree", "315 degree", "360 degree" };

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rotate_layout, null);
		activity = (MainActivity) l();
		// Must be set before setupViews, which shows sourceBitmap in the image view.
		sourceBitmap = activity.getBitmap();
		d(true);
		setupViews(rootView);
		return rootView;
	}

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
					// mode is either a spinner position or -1 from updateValue; an exception
					// leaves bm null, so applyResult keeps the current preview.
					bm = computeRotation(mode, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bm;
			}

			protected void applyResult(Bitmap result) {
				super.onPostExecute(result);
				// A cancelled or failed task changes nothing, yet the dialog is always dismissed.
				if (!isCancelled()) {
					if (result != null) {
						imageView.setImageBitmap(result);
						previewBitmap = result;
					}
				}
				ProgressDialogHelper.dismiss();
			};
		};
		// The dialog is shown before execute; cancelling it cancels the task with interruption
		// allowed.
		ProgressDialogHelper.show(l(), new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		task.execute();
	}

	private void commitResult() {
		if (previewBitmap != null) {
			sourceBitmap = previewBitmap;
		}
		activity.setBitmap(sourceBitmap);
		activity.popBackStack();

	}

	// Spinner positions 1..8 select a fixed angle; any other mode keeps the given angle
	private Bitmap computeRotation(final int mode, int angle) {

		// For example, spinner position 4 replaces the angle with 180, while mode -1 matches no
		// case, so a seek bar value of 37 stays 37; position 0 with value 0 stays 0.
		switch (mode) {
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
		// angle is reassigned above, so the Runnable needs a final copy.
		final int number = angle;
		// Moves the bar on the UI thread because this code runs in the background; the change is
		// not from the user, so onProgressChanged calls updateValue, which starts a second task
		// with mode -1 and the same angle.
		activity.runOnUiThread(new Runnable() {

			
			public void run() {
				try {
					seekBar.setProgress(number);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Both 0 and 360 return the untouched source rather than a rotated copy.
		if (angle <= 0 || angle >= 360) {
			return sourceBitmap;
		} else {
			return BitmapTransforms.rotate(sourceBitmap, angle);
		}

	}

	private void setupViews(View rootView) {
		imageView = (ImageView) rootView.findViewById(R.id.imageview);
		imageView.setImageBitmap(sourceBitmap);
		rotateSpinner = (Spinner) rootView.findViewById(R.id.rotate_spinner);
		rotateAdapter = new ArrayAdapter<String>(l(),
				android.R.layout.simple_spinner_item, rotateOptions);
		rotateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rotateSpinner.setAdapter(rotateAdapter);

		seekBar = (SeekBar) rootView.findViewById(R.id.rotate_seekbar);
		// A maximum of 360 lets progress be used directly as degrees.
		seekBar.setMax(360);
		seekBar.setOnSeekBarChangeListener(this);

		rotateSpinner.setOnItemSelectedListener(this);
		valueText = (TextView) rootView.findViewById(R.id.value_textview);
		setupButtons(rootView);
	}

	private void updateValue() {
		valueText.setVisibility(View.VISIBLE);
		valueText.setText("" + progress);
		// 111 is the code hideHandler checks; the label disappears 500 ms later.
		hideHandler.sendEmptyMessageDelayed(111, 500);
		// Mode -1 tells computeRotation to keep progress as the angle, for example 91 after one
		// plus press from 90.
		runTransform(sourceBitmap, -1, progress);
	}

	private void setupButtons(View rootView) {
		final Button plusButton = (Button) rootView.findViewById(R.id.plus_button);
		final Button minusButton = (Button) rootView.findViewById(R.id.minus_button);
		View.OnClickListener listener = new View.OnClickListener() {

			
			public void onClick(View v) {
				if (plusButton == v) {
					// setProgress keeps the value within 0 to 360, and because this is not a user
					// change, onProgressChanged runs updateValue at once.
					seekBar.setProgress(seekBar.getProgress() + 1);
				} else if (minusButton == v) {
					seekBar.setProgress(seekBar.getProgress() - 1);
				}
			}
		};
		plusButton.setOnClickListener(listener);
		minusButton.setOnClickListener(listener);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		MenuItem done = menu.add(R.string.done);
		done.setIcon(R.drawable.done_icon);

		done.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				// The item's id is not checked; any press of this item commits.
				commitResult();
				return true;
			}
		});

	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		android.support.v4.app.h  fa = l();
		if (fa != null) {
			ImageEditorApplication application = (ImageEditorApplication) fa.getApplication();
			// Records the screen as "Rotation" through the application object when l() is
			// non-null.
			application.trackScreen("Rotation");
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			default:
				break;
		}
	}

	public void onItemSelected(AdapterView< ? > parent, View view, int position, long id) {
		// The position becomes the mode; position 0, the "Rotate" label, keeps the value 0 and
		// rotates nothing.
		runTransform(sourceBitmap, position, 0);
	}

	public void onNothingSelected(AdapterView< ? > parent) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.progress = progress;
		// Finger drags only store the value; the rotation waits for onStopTrackingTouch rather
		// than running on every step of a drag.
		if (!fromUser) {
			updateValue();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Runs one rotation for the final dragged value.
		updateValue();
	}

	// Hides the value label shortly after it was shown
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the code sent by updateValue hides the label.
			if (msg.what == 111) {
				valueText.setVisibility(View.GONE);
			}
		}
	};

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
