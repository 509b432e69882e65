package com.melvinex.imageeditor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The tools' horizontal, scrolling list of choices.
 */
public class HorizontalListView extends Gallery {

	/**
	 * Adds nothing to Gallery; the layout attributes pass straight through.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
