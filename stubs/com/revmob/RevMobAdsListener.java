// Stand-in for the RevMob SDK, which no registry serves: the ad event callbacks.
package com.revmob;

public interface RevMobAdsListener {
	void onRevMobSessionIsStarted();

	void onRevMobSessionNotStarted(String message);

	void onRevMobAdDisplayed();

	void onRevMobAdReceived();

	void onRevMobAdNotReceived(String message);

	void onRevMobAdDismiss();

	void onRevMobAdClicked();

	void onRevMobEulaIsShown();

	void onRevMobEulaWasAcceptedAndDismissed();

	void onRevMobEulaWasRejected();
}
