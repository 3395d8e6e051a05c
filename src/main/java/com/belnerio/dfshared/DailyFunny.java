/*
 * Keeps one lazily created shared instance holding a Context.
 */
package com.belnerio.dfshared;

import android.content.Context;

public class DailyFunny {
	private static DailyFunny ourInstance = null;
	private final Context context;

	/**
	 * Later calls return that same instance and ignore their Context argument.
	 */
	public static DailyFunny getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new DailyFunny(context);
		}
		return ourInstance;
	}

	private DailyFunny(Context context) {
		this.context = context;
	}
}
