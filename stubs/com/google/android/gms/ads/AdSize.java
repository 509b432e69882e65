// Stand-in for the ad service's banner sizes.
package com.google.android.gms.ads;

public class AdSize {

	// BANNER
	public static final AdSize a = new AdSize();
}
