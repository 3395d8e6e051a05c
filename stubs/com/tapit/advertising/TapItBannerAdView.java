// Stand-in for the TapIt SDK: a plain banner view whose request answers on the main thread.
package com.tapit.advertising;

import android.content.Context;
import android.widget.TextView;

import standin.StandInAd;

public class TapItBannerAdView extends TextView {
	public interface BannerAdListener {
		void onReceiveBannerAd(TapItBannerAdView tapItBannerAd);

		void onBannerAdError(TapItBannerAdView tapItBannerAd, String errorMsg);

		void onBannerAdFullscreen(TapItBannerAdView tapItBannerAd);

		void onBannerAdDismissFullscreen(TapItBannerAdView tapItBannerAd);

		void onBannerAdLeaveApplication(TapItBannerAdView tapItBannerAd);
	}

	private BannerAdListener listener;

	public TapItBannerAdView(Context context) {
		super(context);
		StandInAd.banner(this, "TapIt");
	}

	public void setAdUpdateInterval(int seconds) {
	}

	public void setListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers once on the main thread without fetching any ad, unlike the SDK: any non-empty zone
	 * id succeeds.
	 */
	public void startRequestingAds(final TapItAdRequest request) {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(request.zoneId)) {
					listener.onReceiveBannerAd(TapItBannerAdView.this);
				} else {
					listener.onBannerAdError(TapItBannerAdView.this, "no zone id");
				}
			}
		});
	}
}
