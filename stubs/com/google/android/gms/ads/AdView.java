// Stand-in for Google Mobile Ads: a plain banner view. A load answers on the main thread; a tap
// opens, leaves and closes the ad as a landing page would.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.StandInAd;

public class AdView extends TextView {
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		StandInAd.banner(this, "AdMob");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdOpened();
					listener.onAdLeftApplication();
					listener.onAdClosed();
				}
			}
		});
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumHeight(Math.round(size.height * density));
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
				if (listener == null) {
					return;
				}
				if (StandInAd.valid(adUnitId)) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
