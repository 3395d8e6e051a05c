// Stand-in for the MobileCore SDK, which no registry serves: told when an interstitial ends.
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		CLOSED
	}

	void onConfirmation(TYPE type);
}
