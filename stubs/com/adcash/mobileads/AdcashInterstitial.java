// Stand-in for the AdCash SDK: an interstitial that loads on the main thread and shows as a plain
// dialog.
package com.adcash.mobileads;

import android.app.Activity;

import standin.StandInAd;

public class AdcashInterstitial {
	public boolean isReady;

	private final String adUnitId;
	private final Activity activity;
	private AdcashView.AdListener listener;

	public AdcashInterstitial(String adUnitId, Activity activity) {
		this.adUnitId = adUnitId;
		this.activity = activity;
	}

	public void setAdListener(AdcashView.AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				isReady = StandInAd.valid(adUnitId);
				if (isReady) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdcashView.REQUEST_FAILED);
				}
			}
		});
	}

	public void showAd() {
		isReady = false;
		listener.onAdOpened();
		StandInAd.interstitial(activity, "AdCash", new Runnable() {
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
