package com.belnerio.dailyfunny;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that MainApplication reads from the default SharedPreferences.
 */
public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
