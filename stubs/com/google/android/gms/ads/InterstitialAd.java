// Stand-in for the ad service's interstitial: no ad ever loads, so every request fails with no
// fill and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			// Calls back at once, inside loadAd; the real interstitial reports the outcome later.
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	// isLoaded
	public boolean a() {
		return false;
	}

	// show
	public void b() {
	}
}
