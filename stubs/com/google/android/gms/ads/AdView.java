// Stand-in for the ad service's banner view: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends e_2 {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Ignores the request and never checks the size or unit id; the real AdView throws
	 * IllegalStateException if either is unset.
	 */
	public void loadAd(AdRequest request) {
	}
}
