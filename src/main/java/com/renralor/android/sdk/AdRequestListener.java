/*
 * Callback pair telling a caller whether an ad request produced a displayable ad.
 */
package com.renralor.android.sdk;

public interface AdRequestListener {

	/**
	 * Posted on the UI thread after the new bitmap is set.
	 */
	void onNewAdReceived();
	
	/**
	 * Also called on network, parse and image-download failures, not just when the server reports
	 * no ad.
	 */
	void onNoAvailableAds();

}
