// Stand-in for the Tap for Tap SDK, which no registry serves.
package com.tapfortap;

import android.content.Context;
import android.util.Log;

public final class TapForTap {
	private TapForTap() {
	}

	public static void initialize(Context context, String apiKey) {
		Log.d("TapForTap", "initialized for " + context.getPackageName());
	}
}
