package com.evvator.publisherlibrary;

import com.evvator.publisherlibrary.data.ServerData;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

//Interstitial Ads
public final class Interstitial {
	
	/**
	 * Returns the parsed reply for an interstitial request, or null when no JSON object was built.
	 */
	public JSONObject getInterstitial(){
		JSONObject sd = null;
		ServerData sd1 = new ServerData();
			try {
				sd = sd1.startServerConnection("interstitial");
			} catch (ClientProtocolException e) {
			}
		
		
		return sd;
	}
}
