/*
 * Log helpers: e discards its message, and f logs non-null messages at error level.
 */
package com.belnerio.dfshared.framework;

import android.util.Log;

public class trac {
	public static void e(String msg) {
	}
	public static void f(String msg) {
		if (msg != null) {
			Log.e("DAILYFUNNY", msg);
		}
	}
}
