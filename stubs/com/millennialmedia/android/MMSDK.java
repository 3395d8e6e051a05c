// Stand-in for the Millennial Media SDK, which no registry serves.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public final class MMSDK {
	private static final int DEFAULT_AD_ID = 0x4d4d0001;

	private MMSDK() {
	}

	public static void initialize(Context context) {
		Log.d("MMSDK", "initialized for " + context.getPackageName());
	}

	/** The view id given to banners. */
	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}
