// Stand-in for the RevMob SDK: its log.
package com.revmob.internal;

import android.util.Log;

public final class RMLog {
	private RMLog() {
	}

	public static void i(String message) {
		Log.i("RevMob", message);
	}
}
