// Stand-in for the Crittercism crash-report agent. The served agent refuses the app id the code
// gives and would report to its own servers, so this one only writes handled exceptions to the log.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {
	private static String username;

	private Crittercism() {
	}

	public static void initialize(Context context, String appId) {
		Log.d("Crittercism", "initialized for " + context.getPackageName());
	}

	public static void setUsername(String name) {
		username = name;
	}

	public static void logHandledException(Throwable throwable) {
		Log.w("Crittercism", "handled exception for user " + username, throwable);
	}
}
