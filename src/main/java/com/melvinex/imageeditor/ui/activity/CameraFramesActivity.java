/*
 * Shows a three-column grid of camera frames and starts CameraActivity for the one tapped. Each
 * cell shows the textureFrameIds drawable at its position. A click sends the outlineFrameIds
 * drawable at that position, plus the position itself. When CameraActivity answers request 1234
 * with result 1122, that result and its data are passed up and this screen closes too.
 */
package com.melvinex.imageeditor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.c;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvinex.imageeditor.ImageEditorApplication;
import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.utils.AdManager;
import com.google.android.gms.ads.e_2;

public class CameraFramesActivity extends c implements AdapterView.OnItemClickListener {

	
	/**
	 * Both arrays hold 43 ids in matching order. The first 19, positions 0 to 18, are the frame_l_
	 * drawables that CameraActivity rotates.
	 */
	private final static int[] outlineFrameIds = {
		
		R.drawable.frame_l_o_1,R.drawable.frame_l_o_3,R.drawable.frame_l_o_4,R.drawable.frame_l_o_5,R.drawable.frame_l_o_6,R.drawable.frame_l_o_7,R.drawable.frame_l_o_8,R.drawable.frame_l_o_9,R.drawable.frame_l_o_10,
		R.drawable.frame_l_o_11,R.drawable.frame_l_o_12,R.drawable.frame_l_o_13,R.drawable.frame_l_o_14,R.drawable.frame_l_o_15,R.drawable.frame_l_o_16,R.drawable.frame_l_o_17,R.drawable.frame_l_o_18,R.drawable.frame_l_o_19,
		R.drawable.frame_l_o_20,R.drawable.frame_p_o_1,R.drawable.frame_p_o_3,R.drawable.frame_p_o_4,R.drawable.frame_p_o_5,R.drawable.frame_p_o_6,R.drawable.frame_p_o_7,R.drawable.frame_p_o_8,R.drawable.frame_p_o_9,
		R.drawable.frame_p_o_10,R.drawable.frame_p_o_11,R.drawable.frame_p_o_12,R.drawable.frame_p_o_13,R.drawable.frame_p_o_14,R.drawable.frame_p_o_15,R.drawable.frame_p_o_16,R.drawable.frame_p_o_17,R.drawable.frame_p_o_18,
		R.drawable.frame_p_o_19,R.drawable.frame_p_o_20,R.drawable.frame_p_o_21,R.drawable.frame_p_o_22,R.drawable.frame_p_o_23,R.drawable.frame_p_o_24,R.drawable.frame_p_o_25,
		
		};
	
	/**
	 * Indexed by the same position as outlineFrameIds, so an entry added to one must be added at
	 * the same place in the other.
	 */
	private final static int[] textureFrameIds = {
		
		R.drawable.frame_l_t_1,R.drawable.frame_l_t_3,R.drawable.frame_l_t_4,R.drawable.frame_l_t_5,R.drawable.frame_l_t_6,R.drawable.frame_l_t_7,R.drawable.frame_l_t_8,
		R.drawable.frame_l_t_9,R.drawable.frame_l_t_10,R.drawable.frame_l_t_11,R.drawable.frame_l_t_12,R.drawable.frame_l_t_13,R.drawable.frame_l_t_14,R.drawable.frame_l_t_15,
		R.drawable.frame_l_t_16,R.drawable.frame_l_t_17,R.drawable.frame_l_t_18,R.drawable.frame_l_t_19,R.drawable.frame_l_t_20,R.drawable.frame_p_t_1,R.drawable.frame_p_t_3,
		R.drawable.frame_p_t_4,R.drawable.frame_p_t_5,R.drawable.frame_p_t_6,R.drawable.frame_p_t_7,R.drawable.frame_p_t_8,R.drawable.frame_p_t_9,R.drawable.frame_p_t_10,
		R.drawable.frame_p_t_11,R.drawable.frame_p_t_12,R.drawable.frame_p_t_13,R.drawable.frame_p_t_14,R.drawable.frame_p_t_15,R.drawable.frame_p_t_16,R.drawable.frame_p_t_17,
		R.drawable.frame_p_t_18,R.drawable.frame_p_t_19,R.drawable.frame_p_t_20,R.drawable.frame_p_t_21,R.drawable.frame_p_t_22,R.drawable.frame_p_t_23,R.drawable.frame_p_t_24,
		R.drawable.frame_p_t_25
		
	};
	
	private GridView gridView;
	private e_2 adView = null;

	/**
	 * getCount uses outlineFrameIds while getView reads textureFrameIds, which is why the two must
	 * stay the same length. getItem and getItemId go unused, since the click handler works from
	 * position alone.
	 */
	private BaseAdapter frameAdapter = new BaseAdapter() {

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
			View rowView = convertView;
			FrameCellHolder holder;
			// New cells are inflated once with their ImageView cached in the tag, so recycled
			// cells skip findViewById.
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.camera_grid_cell,
						null);
				holder = new FrameCellHolder();
				holder.imageView = (ImageView) rowView
						.findViewById(R.id.grid_cell_imageview);

				rowView.setTag(holder);

			} else {
				holder = (FrameCellHolder) rowView.getTag();
			}

			holder.imageView.setImageResource(textureFrameIds[position]);

			return rowView;
		}

		@Override
		public int getCount() {
			return outlineFrameIds.length;
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, such as a back press from the camera, leave this grid open for another
		// choice.
		if (requestCode == 1234 && resultCode == 1122) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);

		gridView = (GridView) findViewById(R.id.album_grid_view);
		// The column count is set in code, as the same grid_layout also serves AlbumEditActivity.
		gridView.setNumColumns(3);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(frameAdapter);
		adView = AdManager.createBannerAd(this, (LinearLayout)findViewById(R.id.adview_layout));

		ImageEditorApplication application = (ImageEditorApplication) getApplication();
		application.trackScreen("Camera_Frames");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (adView != null) {
			adView.c();
			adView = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("selsected_frame", outlineFrameIds[position]);
		// CameraActivity uses this position to decide whether the frame is rotated, with 18 as the
		// cut-off.
		intent.putExtra("frame_position", position);
		// Request code 1234 is the one onActivityResult checks.
		startActivityForResult(intent, 1234);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home closes this screen without setting a result.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Per-cell holder that getView stores in each view's tag.
	 */
	static class FrameCellHolder {

		ImageView imageView;

	}

}
