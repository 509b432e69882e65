/*
 * Lets the user place a decorative frame overlay on the current bitmap, move, pinch-scale and
 * rotate it, and save the combined picture. Setup decides from the bitmap's shape whether it is
 * portrait or landscape. mergeFrameIds then joins the frame lists so the matching orientation
 * comes first, and a full-size, matrix-scaled overlay ImageView is added into frameLayout. Picking
 * a row sets the overlay drawable from overlayIds, and onTouch keeps baseMatrix up to date from
 * drags and pinches. Done runs commitFrame, which copies frameLayout's drawing cache; landscape
 * images are trimmed through BitmapTrimmer and come back on handler as message 333, while portrait
 * images go straight to MainActivity.
 */
package com.melvinex.imageeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.customviews.HorizontalListView;
import com.melvinex.imageeditor.ui.activity.MainActivity;
import com.melvinex.imageeditor.utils.BitmapTrimmer;
import com.google.android.gms.ads.e_2;

public class FrameFragment2 extends android.support.v4.app.g implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private Bitmap editedBitmap;

	private Bitmap originalBitmap;

	private RelativeLayout frameLayout;

	private ImageView overlayView;

	private ImageView imageView;

	private MainActivity mainActivity;

	private e_2 adView = null;

	/**
	 * The overlay's current transform, applied to the overlay at the end of every onTouch call.
	 */
	private Matrix baseMatrix = new Matrix();

	/**
	 * Snapshot taken when a gesture starts; each move rebuilds baseMatrix from it, so offsets and
	 * scales are totals for the gesture rather than piling up per event.
	 */
	private Matrix savedMatrix = new Matrix();

	/**
	 * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch.
	 */
	private int touchMode = 0;

	private PointF startPoint = new PointF();

	/**
	 * Pivot for pinch scaling, fixed when the second finger goes down.
	 */
	private PointF midPoint = new PointF();

	/**
	 * Finger spacing when the second finger went down; the pinch scale is the current spacing
	 * divided by this value.
	 */
	private float oldDistance = 1f;

	private float oldAngle = 0f;

	private float angle = 0f;

	/**
	 * Not null only between a second finger going down and any finger lifting; rotation is applied
	 * only while it is set.
	 */
	private float[] pointerCoords = null;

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
			return frameIds.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
				imageView.setImageResource(frameIds[position]);
			}
			if (position == selectedIndex) {
				imageView.setBackgroundColor(Color.WHITE);
			} else {
				imageView.setBackgroundResource(android.R.color.transparent);
			}
			return view;
		}
	};

	// 333: trimmed bitmap is ready
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 333:
				// BitmapTrimmer delivers the trimmed capture in msg.obj; it is handed back and
				// this screen is closed.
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
	 * Every list starts with a 0 slot for the no-frame row; mergeFrameIds keeps the first list's 0
	 * and drops the second list's.
	 */
	private static final int[] portraitOverlayIds = { 0,
			R.drawable.frame_p_o_1, R.drawable.frame_p_o_3,
			R.drawable.frame_p_o_4, R.drawable.frame_p_o_5,
			R.drawable.frame_p_o_6, R.drawable.frame_p_o_7,
			R.drawable.frame_p_o_8, R.drawable.frame_p_o_9,
			R.drawable.frame_p_o_10, R.drawable.frame_p_o_11,
			R.drawable.frame_p_o_12, R.drawable.frame_p_o_13,
			R.drawable.frame_p_o_14, R.drawable.frame_p_o_15,
			R.drawable.frame_p_o_16, R.drawable.frame_p_o_17,
			R.drawable.frame_p_o_18, R.drawable.frame_p_o_19,
			R.drawable.frame_p_o_20, R.drawable.frame_p_o_21,
			R.drawable.frame_p_o_22, R.drawable.frame_p_o_23,
			R.drawable.frame_p_o_24, R.drawable.frame_p_o_25 };

	private static final int[] landscapeTopIds = { 0, R.drawable.frame_l_t_1,
			R.drawable.frame_l_t_3, R.drawable.frame_l_t_4,
			R.drawable.frame_l_t_5, R.drawable.frame_l_t_6,
			R.drawable.frame_l_t_7, R.drawable.frame_l_t_8,
			R.drawable.frame_l_t_9, R.drawable.frame_l_t_10,
			R.drawable.frame_l_t_11, R.drawable.frame_l_t_12,
			R.drawable.frame_l_t_13, R.drawable.frame_l_t_14,
			R.drawable.frame_l_t_15, R.drawable.frame_l_t_16,
			R.drawable.frame_l_t_17, R.drawable.frame_l_t_18,
			R.drawable.frame_l_t_19, R.drawable.frame_l_t_20, };

	private static final int[] landscapeOverlayIds = { 0,
			R.drawable.frame_l_o_1, R.drawable.frame_l_o_3,
			R.drawable.frame_l_o_4, R.drawable.frame_l_o_5,
			R.drawable.frame_l_o_6, R.drawable.frame_l_o_7,
			R.drawable.frame_l_o_8, R.drawable.frame_l_o_9,
			R.drawable.frame_l_o_10, R.drawable.frame_l_o_11,
			R.drawable.frame_l_o_12, R.drawable.frame_l_o_13,
			R.drawable.frame_l_o_14, R.drawable.frame_l_o_15,
			R.drawable.frame_l_o_16, R.drawable.frame_l_o_17,
			R.drawable.frame_l_o_18, R.drawable.frame_l_o_19,
			R.drawable.frame_l_o_20 };

	/**
	 * Picker thumbnails for portrait frames: the same 25 entries as portraitOverlayIds, except
	 * that the last five use the frame_p_t drawables.
	 */
	private static final int[] portraitFrameIds = { 0, R.drawable.frame_p_o_1,
			R.drawable.frame_p_o_3, R.drawable.frame_p_o_4,
			R.drawable.frame_p_o_5, R.drawable.frame_p_o_6,
			R.drawable.frame_p_o_7, R.drawable.frame_p_o_8,
			R.drawable.frame_p_o_9, R.drawable.frame_p_o_10,
			R.drawable.frame_p_o_11, R.drawable.frame_p_o_12,
			R.drawable.frame_p_o_13, R.drawable.frame_p_o_14,
			R.drawable.frame_p_o_15, R.drawable.frame_p_o_16,
			R.drawable.frame_p_o_17, R.drawable.frame_p_o_18,
			R.drawable.frame_p_o_19, R.drawable.frame_p_o_20,
			R.drawable.frame_p_t_21, R.drawable.frame_p_t_22,
			R.drawable.frame_p_t_23, R.drawable.frame_p_t_24,
			R.drawable.frame_p_t_25, };

	/**
	 * Set during setup according to orientation and indexed by picker position; frameIds provides
	 * the row images and overlayIds the drawable actually laid over the photo.
	 */
	private static int[] frameIds;

	private static int[] overlayIds;

	private int selectedIndex = 0;

	/**
	 * True for any bitmap that is not taller than it is wide, so square images count as landscape.
	 */
	private boolean isLandscape;

	/**
	 * Distance between pointers 0 and 1, so at least two pointers must be down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void commitFrame() {
		try {
			// A null drawing cache before layout raises the NullPointerException caught below,
			// which says so and closes without saving.
			editedBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
			// Only landscape captures go through the asynchronous trim, and the result returns as
			// message 333.
			if (isLandscape) {
				BitmapTrimmer.trimBitmapAsync(l(), editedBitmap, handler);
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

	/**
	 * Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180 as
	 * returned by atan2.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	private void bindViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageBitmap(editedBitmap);
		// The overlay is created in code and appended last to frameLayout, so it is drawn above
		// the photo and is included in the drawing cache that commitFrame captures.
		overlayView = new ImageView(l());
		overlayView.setScaleType(ImageView.ScaleType.MATRIX);
		overlayView.setDrawingCacheEnabled(true);
		imageView.setDrawingCacheEnabled(true);
		overlayView.setOnTouchListener(this);
		frameLayout = (RelativeLayout) view.findViewById(R.id.add_frame_layout);
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.addView(overlayView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		HorizontalListView listView = (HorizontalListView) view
				.findViewById(R.id.frames_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(effectsAdapter);
		// Shows a usage tip every time the views are bound.
		Toast.makeText(l(), a_(R.string.tips_msg), Toast.LENGTH_LONG).show();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frames_layout, null);
		mainActivity = (MainActivity) l();
		editedBitmap = mainActivity.getBitmap();
		originalBitmap = mainActivity.getThumbnail();
		// For a 1000x1500 portrait bitmap, frameIds becomes the 25 portrait entries followed by
		// the 19 landscape ones after the dropped 0, which is 44 entries in total.
		if (editedBitmap.getHeight() > editedBitmap.getWidth()) {
			frameIds = mergeFrameIds(portraitFrameIds, landscapeTopIds);
			overlayIds = mergeFrameIds(portraitOverlayIds, landscapeOverlayIds);
			isLandscape = false;
		} else {
			isLandscape = true;
			frameIds = mergeFrameIds(landscapeTopIds, portraitFrameIds);
			overlayIds = mergeFrameIds(landscapeOverlayIds, portraitOverlayIds);
		}
		bindViews(view);
		d(true);
		return view;
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		MenuItem doneItem = menu.add(R.string.done);
		doneItem.setIcon(R.drawable.done_icon);
		doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		doneItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				commitFrame();
				return true;
			}
		});
	}

	// joins both arrays, skipping the leading 0 placeholder of the second one
	public int[] mergeFrameIds(int[] firstArray, int[] secondArray) {
		// The result has length first + second - 1, for example 25 and 20 give 44, and second[1]
		// ends up at index 25; secondArray must not be empty, or the length and copy arithmetic go
		// negative.
		int firstArrayLength = firstArray.length;
		int secondArrayLength = secondArray.length;
		int mergerdArrayLength = firstArrayLength + secondArrayLength - 1;
		int[] mergedArray = new int[mergerdArrayLength];
		System.arraycopy(firstArray, 0, mergedArray, 0, firstArrayLength);
		System.arraycopy(secondArray, 1, mergedArray, firstArrayLength,
				secondArrayLength - 1);
		return mergedArray;
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		Activity activity = l();
		if (activity != null) {
			ImageEditorApplication app = (ImageEditorApplication) activity
					.getApplication();
			app.trackScreen("Frames");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// baseMatrix is not reset here, so a newly chosen frame keeps the previous frame's
		// position, scale and rotation.
		selectedIndex = position;
		effectsAdapter.notifyDataSetChanged();
		if (position != 0) {
			overlayView.setVisibility(View.VISIBLE);
			overlayView.setImageResource(overlayIds[position]);
			Activity activity = l();
			if (activity != null) {
				ImageEditorApplication app = (ImageEditorApplication) activity
						.getApplication();
				app.trackEvent("Frame", m()
						.getResourceEntryName(overlayIds[position]));
			}
		} else {
			overlayView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking out the pointer index lets POINTER_DOWN and POINTER_UP match whichever finger
		// caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(baseMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			pointerCoords = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);

			// A pinch starts only if the fingers are more than 10 px apart, which keeps
			// oldDistance away from tiny values that would make the scale ratio jump.
			if (oldDistance > 10f) {
				savedMatrix.set(baseMatrix);
				midPoint(midPoint, event);
				touchMode = 2;
			}
			// Pointer coordinates and oldAngle are recorded even when the pinch did not start, so
			// rotation can still be allowed later in the gesture.
			pointerCoords = new float[4];
			pointerCoords[0] = event.getX(0);
			pointerCoords[1] = event.getX(1);
			pointerCoords[2] = event.getY(0);
			pointerCoords[3] = event.getY(1);
			oldAngle = rotation(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; movement of the remaining finger is ignored
			// until a new first touch.
			touchMode = 0;
			pointerCoords = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				baseMatrix.set(savedMatrix);
				// The drag offset is measured from where the gesture began, so moving from
				// (100,100) to (130,90) translates the overlay by (30,-10).
				float dist_x = event.getX() - startPoint.x;
				float dist_y = event.getY() - startPoint.y;
				baseMatrix.postTranslate(dist_x, dist_y);
			} else if (touchMode == 2) {
				float distance = spacing(event);
				if (distance > 10f) {
					baseMatrix.set(savedMatrix);
					// For example, fingers spreading from 100 px to 150 px apart scale the overlay
					// by 1.5 about the pinch midpoint.
					float scale = (distance / oldDistance);
					baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				// Rotation is applied only while exactly three pointers are down, although the
				// angle is taken from pointers 0 and 1. The pivot is the translation plus half the
				// view size times the x scale: with tx 20, width 400 and scale 1.5, the pivot x is
				// 20 + 200 × 1.5 = 320.
				if (pointerCoords != null && event.getPointerCount() == 3) {
					angle = rotation(event);
					float r = angle - oldAngle;
					float[] values = new float[9];
					baseMatrix.getValues(values);
					float tx = values[Matrix.MTRANS_X];
					float ty = values[Matrix.MTRANS_Y];
					float sx = values[Matrix.MSCALE_X];
					float xc = (view.getWidth() / 2) * sx;
					float yc = (view.getHeight() / 2) * sx;
					baseMatrix.postRotate(r, tx + xc, ty + yc);
				}
			}
			break;
		}
		// The matrix is pushed to the view on every event, and returning true keeps later events
		// of the gesture coming to this listener.
		view.setImageMatrix(baseMatrix);
		return true;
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
