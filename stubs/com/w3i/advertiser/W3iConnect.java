// Stand-in for the W3i advertiser SDK, which no registry serves.
package com.w3i.advertiser;

import android.content.Context;
import android.util.Log;

public class W3iConnect {
	private final Context context;

	public W3iConnect(Context context, boolean logging) {
		this.context = context;
	}

	public void appWasRun(int appId) {
		Log.d("W3i", "app run " + appId + " for " + context.getPackageName());
	}
}
