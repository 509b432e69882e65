/*
 * Lets the user pick one of eight image adjustments from a horizontal list and tune it with a seek
 * bar and plus/minus buttons, previewing the result. Each item click records the position, shows
 * or hides the seek bar and sets a starting value. Each settled progress change then runs the
 * chosen effect on originalBitmap in an AsyncTask behind a cancellable progress dialog, and the
 * result becomes previewBitmap. When the user switches items with a preview pending, a dialog asks
 * whether that preview should become the new base, so adjustments can be stacked. The done menu
 * action hands the current bitmap to MainActivity and pops the back stack.
 */
package com.melvinex.imageeditor.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.j;
import cn.Ragnarok.l;
import cn.Ragnarok.v;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.common.ProgressDialogHelper;
import com.melvinex.imageeditor.customviews.HorizontalListView;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.utils.FaceDetectionHelper;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.e.a.a_2;

public class AdjustLevelsFragment extends android.support.v4.app.g implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Only its length is read, as the adapter's item count, so it must match the eight entries of
	 * labels, whose positions 0 to 7 also select the case in applyAdjustment and
	 * onProgressChanged.
	 */
	private static final int[] ADJUST_INDICES = { 0, 1, 2, 3, 4, 5, 6, 7 };
	
	private e_2 adView = null;

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return ADJUST_INDICES.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so each redraw
			// after notifyDataSetChanged reflects the current selectedPosition.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adjust_list_raw, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.adjust_textview);
			textView.setText(labels[position]);
			// Only the row at selectedPosition gets the blue background; every other row is
			// purple.
			textView.setBackgroundResource(position == selectedPosition ? R.drawable.blue_gradient_bg
					: R.drawable.purple_gradient_bg);
			return convertView;
		}
	};

	/**
	 * originalBitmap is the base each effect starts from; previewBitmap holds the last finished
	 * effect result and is null when nothing is pending.
	 */
	private Bitmap originalBitmap, previewBitmap;
	private ViewGroup seekBarLayout;
	private ImageView imageView;
	private String[] labels;
	private SeekBar seekBar;
	private Button minusButton, plusButton;
	private MainActivity mainActivity;
	/**
	 * selectedPosition drives the row highlight and appliedPosition chooses the effect;
	 * onItemClick sets both to the clicked position.
	 */
	private int selectedPosition = 0;
	private int appliedPosition;
	/**
	 * pendingProgress keeps the last value seen during a drag; isTracking is false while dragging,
	 * so intermediate values do not each start an effect.
	 */
	int pendingProgress = 0;
	boolean isTracking;

	// Builds the fragment's view.
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.adjust_level_layout, null);
		mainActivity = (MainActivity) l();
		labels = new String[] { b(R.string.original),
				b(R.string.face_light), b(R.string.face_glow), b(R.string.gamma),
				b(R.string.brightness), b(R.string.contrast),
				b(R.string.saturation), b(R.string.hue) };
		// Read once here; later edits change only this field and reach the activity through
		// commitEdits.
		originalBitmap = mainActivity.getBitmap();
		d(true);
		initViews(view);
		return view;
	}

	// Adds the "done" action to the options menu.
	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		MenuItem add = menu.add(R.string.done);
		add.setIcon(R.drawable.done_icon);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				commitEdits();
				return true;
			}
		});
	}
	
	// Reports this screen to the application.
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		android.support.v4.app.h activity = l();
		if (activity != null) {
			ImageEditorApplication application = (ImageEditorApplication) activity
					.getApplication();
			application.trackScreen("Adjust_Levels");
		}
	}

	/**
	 * Maps a list position to an effect and a parameter derived from progress; positions 0 and 1
	 * and any other value return bmSrc itself. For position 3, progress 30 gives 30 / 10.0 = 3.0;
	 * position 6 passes progress / 100, so 50 gives 0.5; positions 4, 5 and 7 pass progress
	 * unchanged, with 4 and 5 differing only in the last argument.
	 */
	private Bitmap applyAdjustment(Bitmap bmSrc, int position, int progress) {
		double gamma = 0;
		double brightness = 0;
		double contrast = 0;

		Bitmap result = bmSrc;
		switch (position) {
		case 2:
			contrast = progress / 50 + 1;
			result = v
					.a(result, 0.4, contrast);
			break;
		case 3:
			gamma = progress / 10.0F;
			result = cn.Ragnarok.e.a(result,
					(float) gamma);
			break;

		case 4:
			result = cn.Ragnarok.d
					.a(result, progress, 2);
			break;
		case 5:
			result = cn.Ragnarok.d
					.a(result, progress, 1);
			break;
		case 6:
			brightness = progress / 100.0F;
			result = j
					.a(result, 0, brightness);
			break;
		case 7:
			result = j
					.a(result, progress, 0);
			break;
		default:
			break;
		}

		return result;
	}



	/**
	 * Each detected face gets the effect centered on it, one after another on the same bitmap.
	 * With a null or empty detection result, a single circle at the image center is used instead.
	 * The strength passed is progress + 30, so progress 10 gives 40.
	 */
	private void applyFaceEffect(Bitmap bmSrc, int progress) {
		AsyncTask task = new AsyncTask<Bitmap, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				Bitmap bitmap = params[0];
				SparseArray<a_2> detectFaces = FaceDetectionHelper
						.detectFaces(l(), params[0]);

				if (detectFaces != null && detectFaces.size() != 0) {

					for (int i = 0; i < detectFaces.size(); i++) {
						a_2 face = detectFaces.valueAt(i);
						int left = (int) face.a().x;
						float top = face.a().y;
						// Center of each face: its corner point plus half its width and height. The
						// radius is the smaller center coordinate, so the circle does not cross the
						// top or left edge.
						int radius = Math.min(
								(int) (left + face.b() / 2),
								(int) (top + face.c() / 2));
						// Example: a face with corner (100, 80), width 60 and height 40 has center
						// (130, 100) and radius min(130, 100) = 100.
						bitmap = l.a(bitmap, (int) (left
								+ face.b() / 2), (int) (top
								+ face.c() / 2),
								radius, progress + 30);
					}
				} else {
					// For an 800 by 600 image the circle is centered at (400, 300) with radius
					// min(400, 300) = 300.
					bitmap = l.a(bitmap, bitmap.getWidth()
							/ 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth() / 2,
							bitmap.getHeight() / 2), progress + 30);
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A cancelled task or a null result leaves the previous preview on screen; the
				// dialog is closed either way.
				if (!isCancelled() && result != null) {
					previewBitmap = result;
					imageView.setImageBitmap(result);
				}
				ProgressDialogHelper.dismiss();

			}
		};
		// The dialog is shown before execute, and cancelling it cancels the running task.
		ProgressDialogHelper.show(l(),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (task != null)
							task.cancel(true);
					}
				});
		task.execute(new Bitmap[] { bmSrc });
	}

	// A mode of 0 applies the single-value adjustment, any other mode goes through passThrough.
	private void runAdjustTask(Bitmap bm, int position, int mode, int progress,
			int scWidth, int scHeight) {
		// The work reads the fields originalBitmap and appliedPosition as they are when
		// doInBackground runs.
		AsyncTask task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return mode == 0 ? applyAdjustment(originalBitmap,
						appliedPosition, progress) : passThrough(
						originalBitmap, appliedPosition, progress,
						scWidth, scHeight);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (!isCancelled() && result != null) {
					previewBitmap = result;
					imageView.setImageBitmap(result);
				}
				ProgressDialogHelper.dismiss();
			}
		};

		ProgressDialogHelper.show(l(),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (task != null)
							task.cancel(true);
					}
				});

		task.execute(new Void[0]);

	}

	// Returns the bitmap unchanged.
	private Bitmap passThrough(Bitmap bm, int pos, int progress, int scWidth,
			int scHeight) {

		return bm;
	}

	/**
	 * Adopts the preview if one exists; with no adjustment made, the unchanged base is handed
	 * back.
	 */
	private void commitEdits() {
		if (previewBitmap != null)
			originalBitmap = previewBitmap;
		mainActivity.setBitmap(originalBitmap);
		mainActivity.popBackStack();
	}

	private void initViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageBitmap(originalBitmap);
		HorizontalListView horizontalListView = (HorizontalListView) view
				.findViewById(R.id.adjust_levels_listview);
		horizontalListView.setOnItemClickListener(this);
		horizontalListView.setAdapter(adapter);
		seekBarLayout = (ViewGroup) view.findViewById(R.id.seekbar_layout);
		minusButton = (Button) view.findViewById(R.id.minus_button);
		plusButton = (Button) view.findViewById(R.id.plus_button);
		seekBar = (SeekBar) view.findViewById(R.id.single_seekbar);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		// onItemClick later sets the maximum to 359 for position 7 and to 100 for every other
		// position.
		seekBar.setMax(100);
		seekBar.setProgressDrawable(m().getDrawable(
				R.drawable.custom_progressbar));
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons set isTracking so the resulting onProgressChanged runs the effect at once.
		// Plus stops at the maximum and minus stops at 1, so the buttons never reach 0, the value
		// at which no effect runs.
		switch (v.getId()) {
		case R.id.plus_button:

			isTracking = true;
			if (seekBar.getProgress() >= seekBar.getMax())
				return;
			seekBar.setProgress(seekBar.getProgress() + 1);
			break;

		case R.id.minus_button:
			isTracking = true;
			if (seekBar.getProgress() <= 1)
				return;
			seekBar.setProgress(seekBar.getProgress() - 1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener is detached during the reset to 0, so the reset triggers neither an effect
		// nor a toast.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);
		selectedPosition = position;
		adapter.notifyDataSetChanged();
		appliedPosition = position;
		isTracking = true;
		// Position 0 shows the base image, hides the seek bar and drops any pending preview.
		if (position == 0) {
			seekBarLayout.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(originalBitmap);
			previewBitmap = null;
		} else if (previewBitmap != null) {

			// With a preview pending, the seek bar is set up only after the user answers. Yes
			// makes the preview the new base so the next effect builds on it; no keeps the old
			// base.
			ProgressDialogHelper.showConfirmDialog(l(),
					R.string.title_save_changes,
					R.string.msg_save_changes, R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (previewBitmap != null) {
								originalBitmap = previewBitmap;
								seekBarLayout.setVisibility(View.VISIBLE);
								// Because isTracking is true, this runs the new effect at once,
								// starting at 30 for position 3 (3.0 after division) and at 1 for
								// the others.
								seekBar.setProgress(3 == appliedPosition ? 30 : 1);
							}

						}
					}, R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							seekBarLayout.setVisibility(View.VISIBLE);
							seekBar.setProgress(3 == appliedPosition ? 30 : 1);
						}
					});

		} else {
			seekBarLayout.setVisibility(View.VISIBLE);
			seekBar.setProgress(3 == appliedPosition ? 30 : 1);
		}
		// The hue item uses a 0 to 359 range, the others 0 to 100.
		seekBar.setMax(appliedPosition == 7 ? 359 : 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// During a drag only the value is remembered; onStopTrackingTouch replays it.
		if (isTracking) {
			switch (appliedPosition) {
			case 0:
				break;

			case 1:
				// Position 1 goes through face detection, and positions 2 to 7 go through
				// runAdjustTask with mode 0. A progress of 0 runs nothing but still shows the
				// toast.
				if(progress > 0)
					applyFaceEffect(originalBitmap, progress);
				break;
			case 2:
				if(progress > 0)
					runAdjustTask(originalBitmap, 2, 0, progress, 0, 0);
				break;
			case 4:
				if(progress > 0)
					runAdjustTask(originalBitmap, appliedPosition, 0, progress, 0, 0);
				break;
			case 5:
				if(progress > 0)
					runAdjustTask(originalBitmap, appliedPosition, 0, progress, 0, 0);
				break;
			case 6:
				if(progress > 0)
					runAdjustTask(originalBitmap, appliedPosition, 0, progress, 0, 0);
				break;
			case 7:
				if(progress > 0)
					runAdjustTask(originalBitmap, appliedPosition, 0, progress, 0, 0);
				break;
			case 3:
				if(progress > 0)
					runAdjustTask(originalBitmap, appliedPosition, 0, progress, 0, 0);
				break;
			}
			Toast toast = Toast.makeText(l(), progress + "",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			toast.show();
		} else
			pendingProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Suppresses effect runs until the thumb is released.
		isTracking = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isTracking = true;
		// Replays the last dragged value once and then clears it; if the thumb did not move, the
		// value is 0 and no effect runs.
		onProgressChanged(seekBar, pendingProgress, true);
		pendingProgress = 0;
	}
	
	// Releases the ad view.
	@Override
	public void v() {
		super.v();		
		// Cleared after release, so a later call does nothing.
		if (adView != null) {
			adView.c();
			adView = null;
		}		
	
	}

}
