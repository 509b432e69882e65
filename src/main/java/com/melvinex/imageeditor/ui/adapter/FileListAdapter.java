package com.melvinex.imageeditor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melvinex.imageeditor.R;
import com.melvinex.imageeditor.utils.BitmapLoader;

import java.util.ArrayList;

/**
 * Picture files as cells of the given layout, each showing its file's thumbnail.
 */
public class FileListAdapter extends ArrayAdapter<String> {

	private final int layout;

	/**
	 * The last argument is kept for its one caller, which passes null; nothing reads it.
	 */
	public FileListAdapter(Context context, int layout, ArrayList<String> paths, Object unused) {
		super(context, layout, paths);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only its image is set again.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// The cell layout must contain R.id.grid_cell_imageview, or this call fails on null.
		ImageView imageView = (ImageView) view.findViewById(R.id.grid_cell_imageview);
		imageView.setImageBitmap(BitmapLoader.loadBitmap(getContext(), getItem(position)));
		return view;
	}
}
