/*
 * Handles the install referrer broadcast. The intent first goes to the analytics campaign
 * receiver, and then a non-empty referrer extra is sent with the user id to the server's
 * SetReferrer endpoint.
 */
package com.belnerio.dailyfunny;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnerio.dfshared.framework.NetworkLib;
import com.belnerio.dfshared.framework.trac;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallSourceListener extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
    	/* Pass the referrer on to Google Analytics */
    	try {
    		new CampaignTrackingReceiver().onReceive(context, intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	/* Report the referrer to our own server as well */ 
        try {
        	String referrer = intent.getStringExtra("referrer");
        	
        	if (referrer != null && !referrer.isEmpty()) {
        		MainApplication application = (MainApplication)(context.getApplicationContext());
        		String userId = application.getId();
        		// The referrer is appended raw after an ampersand, so its own name=value pairs
        		// become query parameters; for example, utm_source=x ends the URL with
        		// &utm_source=x.
        		String url = context.getResources().getString(R.string.SERVER_BASE_URL) + "/Client/SetReferrer?userGuid=" + userId + "&" + referrer;
            
        		NetworkLib.BlindGet(url);
        	}
        	
        }
        catch (Exception e) {
        	trac.e("InstallSourceListener.onReceive exception: " + e.getMessage());
        	e.printStackTrace();
        }
    }

}
