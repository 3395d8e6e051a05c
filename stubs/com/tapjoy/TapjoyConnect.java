// Stand-in for the Tapjoy SDK, which no registry serves.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {
	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.d("Tapjoy", "connect requested for " + context.getPackageName());
	}
}
