// Stand-in for the MobileCore SDK, which no registry serves: the interstitial is a plain dialog and
// the stickee a plain toast, shown after init.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import standin.StandInAd;

/**
 * Stores the hash from init; both show calls only log until init has given a hash that
 * StandInAd.valid accepts, and the stickee is just a short toast.
 */
public final class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		STICKEEZ, INTERSTITIAL
	}

	public enum EStickeezPosition {
		MIDDLE_LEFT
	}

	private static String devHash;
	private static boolean stickeeShowing;
	private static EStickeezPosition position = EStickeezPosition.MIDDLE_LEFT;

	private MobileCore() {
	}

	public static void init(Activity activity, String hash, LOG_TYPE logType, AD_UNITS... units) {
		devHash = hash;
	}

	public static boolean isStickeeShowing() {
		return stickeeShowing;
	}

	public static void hideStickee() {
		stickeeShowing = false;
	}

	public static void setStickeezPosition(EStickeezPosition stickeezPosition) {
		position = stickeezPosition;
	}

	public static void showStickee(Activity activity) {
		if (!StandInAd.valid(devHash)) {
			Log.d("MobileCore", "stickee not shown: init first");
			return;
		}
		stickeeShowing = true;
		Toast.makeText(activity, "MobileCore stickee (" + position + ")", Toast.LENGTH_SHORT).show();
	}

	public static void showInterstitial(Activity activity, final CallbackResponse callback) {
		if (!StandInAd.valid(devHash)) {
			Log.d("MobileCore", "interstitial not shown: init first");
			return;
		}
		StandInAd.interstitial(activity, "MobileCore", new Runnable() {
			public void run() {
				callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
			}
		});
	}
}
