/*
 * Lets the user lay an animated flake effect over the current bitmap and save the combined
 * picture. Setup takes the working bitmap and a thumbnail from MainActivity, then wires the image
 * view, the flake view, the play/pause button and a horizontal picker fed by effectsAdapter.
 * Picking a row sets selectedIndex, redraws the picker highlight and shows or hides the flake
 * view, and the menu items change the flake count. Done hides the controls and posts message 111
 * to handler; commitFlakes then copies addFrameLayout's drawing cache and hands it back to
 * MainActivity before popping the back stack. The playing flag keeps the play/pause state so the
 * animation is resumed only if the user had not paused it.
 */
package com.melvinex.imageeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.customviews.FlakeImageView;
import com.melvinex.imageeditor.customviews.HorizontalListView;
import com.melvinex.imageeditor.nineoldandroids.FlakeView;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.utils.BitmapTrimmer;
import com.google.android.gms.ads.e_2;

public class FlakeFragment extends android.support.v4.app.g implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		FlakeImageView.DisplayedSizeListener {

	/**
	 * Working bitmap: read from MainActivity at setup, then replaced by the captured layout on
	 * commit.
	 */
	private Bitmap editedBitmap;

	/**
	 * Thumbnail shown in picker row 0, the no-effect row.
	 */
	private Bitmap originalBitmap;

	private FlakeImageView imageView;

	private FlakeView flakeView;

	private Button playPauseButton;

	private ViewGroup playPauseLayout;

	private RelativeLayout addFrameLayout;

	private MainActivity mainActivity;

	/**
	 * Chooses between trimming the capture through BitmapTrimmer, with the result coming back on
	 * handler as message 333, and handing it straight to MainActivity.
	 */
	private boolean useAsyncSave;

	private e_2 adView = null;

	/**
	 * One picker row per flakeDrawableIds entry; row 0 shows the thumbnail because its id slot is
	 * 0 and is not a drawable.
	 */
	private BaseAdapter effectsAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return flakeDrawableIds.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row's image
			// and highlight are set from scratch.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.effects_list_row, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.effect_imageview);
			View textView = view
					.findViewById(R.id.effect_name_textview);
			textView.setVisibility(View.GONE);
			if (position == 0) {
				imageView.setImageBitmap(originalBitmap);
			} else {
				imageView.setImageResource(flakeDrawableIds[position]);
			}
			// Only the row at selectedIndex gets the blue background; onItemClick calls
			// notifyDataSetChanged so the highlight moves with the selection.
			if (position == selectedIndex) {
				imageView.setBackgroundColor(Color.BLUE);
			} else {
				imageView.setBackgroundResource(android.R.color.transparent);
			}
			return view;
		}
	};

	// 111: capture the edited layout; 333: trimmed bitmap is ready
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 111:
				commitFlakes();
				break;
			case 333:
				// BitmapTrimmer delivers the trimmed bitmap in msg.obj; it replaces editedBitmap
				// before being handed back, and popping the back stack closes this screen.
				editedBitmap = (Bitmap) msg.obj;
				mainActivity.setBitmap(editedBitmap);
				mainActivity.popBackStack();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * True while the animation runs; onClick flips it, and picking any picker row sets it back to
	 * true.
	 */
	private boolean playing = true;

	/**
	 * Indexed by picker position. Slot 0 is the no-effect placeholder and is never used as a
	 * resource here, because getView and onItemClick both branch on position 0.
	 */
	private static final int[] flakeDrawableIds = { 0, R.drawable.heart,
			R.drawable.rose, R.drawable.leaf_1, R.drawable.star,
			R.drawable.feather, R.drawable.sunflower, R.drawable.lotus,
			R.drawable.peacock, R.drawable.lotu, R.drawable.azimuth,
			R.drawable.leaf_2, R.drawable.leaf_3, R.drawable.feather_pink };

	private int selectedIndex = 0;

	private void commitFlakes() {
		try {
			// The drawing cache can be null before layout, which surfaces as the
			// NullPointerException caught below; the fragment then says so and closes unsaved.
			editedBitmap = Bitmap.createBitmap(addFrameLayout.getDrawingCache());
			if (useAsyncSave) {
				BitmapTrimmer.trimBitmapAsync(l(), editedBitmap, handler);
				// The flake view is hidden once the pixels are captured, while the trimmed result
				// is still on its way back as message 333.
				flakeView.setVisibility(View.INVISIBLE);
			} else {
				mainActivity.setBitmap(editedBitmap);
				mainActivity.popBackStack();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(mainActivity, R.string.msg_not_captured, Toast.LENGTH_SHORT).show();
			mainActivity.popBackStack();
		}
	}

	private void bindViews(View view) {
		imageView = (FlakeImageView) view.findViewById(R.id.imageview);
		imageView.setImageBitmap(editedBitmap);
		imageView.setImageDisplayedSizeListener(this);
		flakeView = (FlakeView) view.findViewById(R.id.flakeview);
		// Drawing caches are turned on here so that commitFlakes can read addFrameLayout's pixels,
		// including the flake view it contains.
		flakeView.setDrawingCacheEnabled(true);
		imageView.setDrawingCacheEnabled(true);
		playPauseButton = (Button) view.findViewById(R.id.play_pause_button);
		playPauseButton.setOnClickListener(this);
		playPauseLayout = (ViewGroup) view
				.findViewById(R.id.play_pause_button_layout);
		addFrameLayout = (RelativeLayout) view
				.findViewById(R.id.add_frame_layout);
		addFrameLayout.setDrawingCacheEnabled(true);
		// Passes the current flake count to addFlakes as the number to add.
		flakeView.addFlakes(flakeView.getNumFlakes());
		HorizontalListView listView = (HorizontalListView) view
				.findViewById(R.id.frames_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(effectsAdapter);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flark_layout, null);
		mainActivity = (MainActivity) l();
		bindViews(view);
		editedBitmap = mainActivity.getBitmap();
		useAsyncSave = false;
		originalBitmap = mainActivity.getThumbnail();
		bindViews(view);
		d(true);
		return view;
	}

	@Override
	public void onDisplayedSizeChanged(int displayedWidth, int displayedHeight) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flakeView
				.getLayoutParams();
		params.height = displayedHeight;
		params.width = displayedWidth;
		flakeView.setLayoutParams(params);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		MenuItem increaseItem = menu.add(R.string.increase);
		increaseItem.setIcon(R.drawable.plus);
		increaseItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		increaseItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Grows the effect only while the count is under 48, passing the current count to
				// addFlakes.
				if (flakeView.getNumFlakes() < 48) {
					flakeView.addFlakes(flakeView.getNumFlakes());
				}
				return true;
			}
		});
		MenuItem decreaseItem = menu.add(R.string.decrease);
		decreaseItem.setIcon(R.drawable.minus);
		decreaseItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		decreaseItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Shrinks only above 8 flakes and asks to remove half, using integer division: a
				// count of 32 passes 16, and a count of 9 passes 4.
				if (flakeView.getNumFlakes() > 8) {
					flakeView.subtractFlakes(flakeView.getNumFlakes() / 2);
				}
				return true;
			}
		});
		MenuItem doneItem = menu.add(R.string.done);
		doneItem.setIcon(R.drawable.done_icon);
		doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		doneItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// hide the controls first so they are not part of the capture
				playPauseLayout.setVisibility(View.GONE);
				// The capture runs 200 ms later instead of now, so the layout can redraw without
				// the controls before commitFlakes reads the drawing cache.
				handler.sendEmptyMessageDelayed(111, 200);
				return true;
			}
		});
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		Activity activity = l();
		// Analytics are reported only when the Activity lookup is not null.
		if (activity != null) {
			ImageEditorApplication app = (ImageEditorApplication) activity
					.getApplication();
			app.trackScreen("Flakes");
		}
	}

	@Override
	public void onClick(View view) {
		// Toggles playing and swaps the button background so it always shows the action the next
		// tap will take.
		if (view.getId() == R.id.play_pause_button) {
			if (playing) {
				playing = false;
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				flakeView.pause();
			} else {
				playing = true;
				playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				flakeView.resume();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any pick puts the button back into its playing state, so button and flag stay in step
		// with the flake view that is shown.
		playing = true;
		playPauseButton.setBackgroundResource(R.drawable.btn_pause);
		selectedIndex = position;
		effectsAdapter.notifyDataSetChanged();
		if (position != 0) {
			playPauseLayout.setVisibility(View.VISIBLE);
			flakeView.setVisibility(View.VISIBLE);
			flakeView.setImageResource(flakeDrawableIds[position]);
			Activity activity = l();
			if (activity != null) {
				ImageEditorApplication app = (ImageEditorApplication) activity
						.getApplication();
				// The drawable's resource entry name is reported as the event label.
				app.trackEvent("Flake",
						m().getResourceEntryName(flakeDrawableIds[position]));
			}
		} else {
			playPauseLayout.setVisibility(View.GONE);
			flakeView.setVisibility(View.GONE);
		}

	}

	@Override
	public void t() {
		super.t();
		// The flake animation follows the fragment lifecycle: resumed here unless Pause was
		// pressed, paused in the pause callback below.
		if (playing) {
			flakeView.resume();
		}
	}

	@Override
	public void u() {
		super.u();
		flakeView.pause();
	}

	@Override
	public void v() {
		super.v();
		if (adView != null) {
			adView.c();
			adView = null;
		}
	}

}
