// Stand-in for the ad service's banner view, under the shrunk name the code keeps it as: an empty
// frame in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {

	public e_2(Context context) {
		super(context);
	}

	// destroy
	public void c() {
		removeAllViews();
	}
}
