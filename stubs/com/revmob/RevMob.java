// Stand-in for the RevMob SDK, which no registry serves: banners are plain views and the
// fullscreen ad a plain dialog; answers come on the main thread.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;

import standin.StandInAd;

public class RevMob {
	private RevMob() {
	}

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public RevMobBanner createBanner(Activity activity, final String placementId, final RevMobAdsListener listener) {
		RevMobBanner banner = new RevMobBanner(activity);
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (StandInAd.valid(placementId)) {
					listener.onRevMobAdReceived();
					listener.onRevMobAdDisplayed();
				} else {
					listener.onRevMobAdNotReceived("no placement id");
				}
			}
		});
		return banner;
	}

	public void showFullscreen(final Activity activity, final String placementId, final RevMobAdsListener listener) {
		StandInAd.onMain(new Runnable() {
			public void run() {
				if (!StandInAd.valid(placementId)) {
					listener.onRevMobAdNotReceived("no placement id");
					return;
				}
				listener.onRevMobAdReceived();
				StandInAd.interstitial(activity, "RevMob", new Runnable() {
					public void run() {
						listener.onRevMobAdDismiss();
					}
				});
				listener.onRevMobAdDisplayed();
			}
		});
	}
}
