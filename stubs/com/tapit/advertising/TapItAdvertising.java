// Stand-in for the TapIt SDK: makes requests and interstitials.
package com.tapit.advertising;

import android.app.Activity;

public final class TapItAdvertising {
	private static final TapItAdvertising INSTANCE = new TapItAdvertising();

	private TapItAdvertising() {
	}

	public static TapItAdvertising get() {
		return INSTANCE;
	}

	public TapItAdRequest.Builder getAdRequestBuilder(String zoneId) {
		return new TapItAdRequest.Builder(zoneId);
	}

	public TapItInterstitialAd getInterstitialAd(Activity activity, TapItAdRequest request) {
		return new TapItInterstitialAd(activity, request);
	}

	public TapItVideoInterstitialAd getVideoInterstitialAd(Activity activity, TapItAdRequest request) {
		return new TapItVideoInterstitialAd(activity, request);
	}
}
