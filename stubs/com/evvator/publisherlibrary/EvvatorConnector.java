// Stand-in for the EvvaTor publisher SDK's entry point, which no registry serves. It hands on to
// the project's own Interstitial and ServerData off the UI thread and shows what they return as a
// plain dialog.
package com.evvator.publisherlibrary;

import android.app.Activity;
import android.util.Log;

import com.evvator.publisherlibrary.data.ServerData;

import org.json.JSONObject;

import standin.StandInAd;

public class EvvatorConnector {
	private final String slotId;
	private final String appId;

	public EvvatorConnector(String slotId, String appId) {
		this.slotId = slotId;
		this.appId = appId;
	}

	public void showInterstitial(final Activity activity) {
		ServerData.setAppId(appId);
		ServerData.setSlotID(slotId);
		new Thread(new Runnable() {
			public void run() {
				final JSONObject ad = new Interstitial().getInterstitial();
				StandInAd.onMain(new Runnable() {
					public void run() {
						if (ad == null) {
							Log.d("EvvaTor", "no interstitial for slot " + slotId);
						} else if (!activity.isFinishing()) {
							StandInAd.interstitial(activity, "EvvaTor", new Runnable() {
								public void run() {
								}
							});
						}
					}
				});
			}
		}).start();
	}
}
