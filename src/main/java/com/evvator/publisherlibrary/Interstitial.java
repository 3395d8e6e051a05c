/*
 * Requests an interstitial ad through a new ServerData on each call and returns the server's JSON
 * reply, or null when the request or parsing fails.
 */
package com.evvator.publisherlibrary;

import com.evvator.publisherlibrary.data.ServerData;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

//Interstitial Ads
public final class Interstitial {
	
	public JSONObject getInterstitial(){
		JSONObject reply = null;
		ServerData serverData = new ServerData();
			try {
				reply = serverData.startServerConnection("interstitial");
			} catch (ClientProtocolException e) {
			}
		
		
		return reply;
	}
}
