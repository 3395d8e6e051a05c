// Stand-in for the AdCash SDK: a plain banner whose load answers on the main thread.
package com.adcash.mobileads;

import android.content.Context;
import android.util.AttributeSet;

import standin.StandInAd;

public class AdcashBannerView extends AdcashView {
	private String adUnitId;
	private AdListener listener;

	public AdcashBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(adUnitId)) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(REQUEST_FAILED);
				}
			}
		});
	}
}
