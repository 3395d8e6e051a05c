// Stand-in for Google Mobile Ads: an interstitial that loads on the main thread and shows as a
// plain dialog; closing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

import standin.StandInAd;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;
	private AlertDialog dialog;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		StandInAd.onMain(new Runnable() {
			public void run() {
				loaded = StandInAd.valid(adUnitId);
				if (loaded) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Does nothing unless loaded and not yet shown. */
	public void show() {
		if (!loaded || dialog != null) {
			return;
		}
		dialog = StandInAd.interstitial(context, "AdMob", new Runnable() {
			public void run() {
				listener.onAdClosed();
			}
		});
		listener.onAdOpened();
	}
}
