// Stand-in for the Millennial Media SDK: an interstitial that fetches on the main thread and
// displays as a plain dialog.
package com.millennialmedia.android;

import android.content.Context;

import standin.StandInAd;

public class MMInterstitial implements MMAd {
	private final Context context;
	private String apid;
	private RequestListener listener;
	private boolean fetched;

	public MMInterstitial(Context context) {
		this.context = context;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		StandInAd.onMain(new Runnable() {
			public void run() {
				fetched = StandInAd.valid(apid);
				if (fetched) {
					listener.requestCompleted(MMInterstitial.this);
				} else {
					listener.requestFailed(MMInterstitial.this, new MMException("no apid"));
				}
			}
		});
	}

	/** Shows a fetched interstitial once. */
	public boolean display() {
		if (!fetched) {
			return false;
		}
		fetched = false;
		listener.MMAdOverlayLaunched(this);
		StandInAd.interstitial(context, "Millennial Media", new Runnable() {
			public void run() {
				listener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
		return true;
	}
}
