// Stand-in for the AdCash SDK, which no registry serves: the banner base view and the ad callbacks.
package com.adcash.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import standin.StandInAd;

public class AdcashView extends TextView {
	/** Error code given for a request without an ad unit id. */
	static final int REQUEST_FAILED = 3;

	public AdcashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		StandInAd.banner(this, "AdCash");
	}

	public abstract static class AdListener {
		public void onAdLoaded() {
		}

		public void onAdFailedToLoad(int errorCode) {
		}

		public void onAdClosed() {
		}

		public void onAdOpened() {
		}
	}
}
