// Stand-in for the ad service's listener: a() is onAdClosed, b() onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void b() {
	}
}
