/*
 * Manages a banner ad and a single interstitial through static state. The first showInterstitial
 * call only creates the interstitial, starts a 90-second countdown and requests an ad. Later calls
 * display it when it exists, a() returns true and it has not been shown yet, and then restart the
 * countdown. A load failure also restarts the countdown, and each countdown finish requests
 * another ad. reset clears everything, so the next call initializes again.
 */
package com.melvinex.imageeditor.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager {
	private static InterstitialAd interstitialAd;
	private static boolean interstitialShown;
	private static boolean initialized = false;
	private static AdTimer adTimer;

	public static AdView createBannerAd(Activity activity, ViewGroup containerLayout) {
		MobileAds.initialize(activity, "YOUR_ADMOB_APP_ID");
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.a);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		containerLayout.addView(adView);

		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	public static void reset() {
		interstitialShown = false;
		interstitialAd = null;
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
		initialized = false;
	}

	public static void showInterstitial(Activity activity) {
		if (!initialized) {
			initInterstitial(activity);
			initialized = true;
		} else if (!interstitialShown) {
			if (interstitialAd != null && interstitialAd.a()) {
				interstitialAd.b();
				interstitialShown = true;
				adTimer.start();
			}
		}
	}

	private static String describeErrorCode(int errorCode) {
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			return "Internal error";
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			return "Invalid request";
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			return "Network Error";
		case AdRequest.ERROR_CODE_NO_FILL:
			return "No fill";
		}
		return "";
	}

	private static void initInterstitial(Activity activity) {
		interstitialShown = false;
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// 90,000 ms in total with a tick every 1,000 ms; onFinish then requests a new ad.
		adTimer = new AdTimer(90000, 1000);
		adTimer.start();

		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void a() {
				// Clearing the flag lets a later showInterstitial display the ad again.
				interstitialShown = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = String.format("onAdFailedToLoad (%s)", describeErrorCode(errorCode));
				// the countdown starts again, so that its finish asks once more
				if (adTimer != null) {
					adTimer.cancel();
					adTimer.start();
				}
			}

			@Override
			public void b() {

			}

		});

		loadAdRequest();
	}

	private static void loadAdRequest() {
		AdRequest adRequest;
		// Any exception is printed and not passed on to the caller, which includes the countdown's
		// onFinish.
		try {
			adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static void retryInterstitialLoad() {
		loadAdRequest();
	}

	public static class AdTimer extends CountDownTimer {
		public AdTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// After cancelling, the timer stays stopped until showInterstitial or a load failure
			// starts it again.
			this.cancel();
			retryInterstitialLoad();
			System.out.println("Timer Completed.");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Prints whole seconds left, e.g. 45,500 ms prints 45.
			System.out.println("Timer  : " + millisUntilFinished / 1000);
		}
	}
}
