// Stand-in for the TapIt SDK: an interstitial that loads on the main thread and shows as a plain
// dialog.
package com.tapit.advertising;

import android.app.Activity;

import standin.StandInAd;

public class TapItInterstitialAd {
	public interface TapItInterstitialAdListener {
		void interstitialDidLoad(TapItInterstitialAd ad);

		void interstitialDidFail(TapItInterstitialAd ad, String errorMsg);

		void interstitialActionWillLeaveApplication(TapItInterstitialAd ad);

		void interstitialDidClose(TapItInterstitialAd ad);
	}

	private final Activity activity;
	private final TapItAdRequest request;
	private TapItInterstitialAdListener listener;

	TapItInterstitialAd(Activity activity, TapItAdRequest request) {
		this.activity = activity;
		this.request = request;
	}

	public void setListener(TapItInterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * No ad is fetched, unlike the SDK: the load succeeds on the main thread for any non-empty
	 * zone id, else fails.
	 */
	public void load() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(request.zoneId)) {
					listener.interstitialDidLoad(TapItInterstitialAd.this);
				} else {
					listener.interstitialDidFail(TapItInterstitialAd.this, "no zone id");
				}
			}
		});
	}

	public void show() {
		StandInAd.interstitial(activity, "TapIt", new Runnable() {
			public void run() {
				listener.interstitialDidClose(TapItInterstitialAd.this);
			}
		});
	}
}
