// Stand-in for the TapIt SDK: a video interstitial that loads on the main thread and shows as a
// plain dialog.
package com.tapit.advertising;

import android.app.Activity;

import standin.StandInAd;

public class TapItVideoInterstitialAd {
	public interface TapItVideoInterstitialAdListener {
		void videoInterstitialDidLoad(TapItVideoInterstitialAd ad);

		void videoInterstitialDidFail(TapItVideoInterstitialAd ad, String errorMsg);

		void videoInterstitialActionWillLeaveApplication(TapItVideoInterstitialAd ad);

		void videoInterstitialDidClose(TapItVideoInterstitialAd ad);
	}

	private final Activity activity;
	private final TapItAdRequest request;
	private TapItVideoInterstitialAdListener listener;

	TapItVideoInterstitialAd(Activity activity, TapItAdRequest request) {
		this.activity = activity;
		this.request = request;
	}

	public void setListener(TapItVideoInterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is fetched or played, unlike the SDK: the load succeeds on the main thread for any
	 * non-empty zone id, else fails.
	 */
	public void load() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(request.zoneId)) {
					listener.videoInterstitialDidLoad(TapItVideoInterstitialAd.this);
				} else {
					listener.videoInterstitialDidFail(TapItVideoInterstitialAd.this, "no zone id");
				}
			}
		});
	}

	public void show() {
		StandInAd.interstitial(activity, "TapIt video", new Runnable() {
			public void run() {
				listener.videoInterstitialDidClose(TapItVideoInterstitialAd.this);
			}
		});
	}
}
