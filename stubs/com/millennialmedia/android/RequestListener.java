// Stand-in for the Millennial Media SDK: the ad event callbacks, and an adapter that ignores them.
package com.millennialmedia.android;

public interface RequestListener {
	void MMAdOverlayLaunched(MMAd mmAd);

	void MMAdOverlayClosed(MMAd mmAd);

	void MMAdRequestIsCaching(MMAd mmAd);

	void requestCompleted(MMAd mmAd);

	void requestFailed(MMAd mmAd, MMException exception);

	void onSingleTap(MMAd mmAd);

	class RequestListenerImpl implements RequestListener {
		public void MMAdOverlayLaunched(MMAd mmAd) {
		}

		public void MMAdOverlayClosed(MMAd mmAd) {
		}

		public void MMAdRequestIsCaching(MMAd mmAd) {
		}

		public void requestCompleted(MMAd mmAd) {
		}

		public void requestFailed(MMAd mmAd, MMException exception) {
		}

		public void onSingleTap(MMAd mmAd) {
		}
	}
}
