package com.belnerio.dailyfunny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs once after an update: stores the new version with the settings, then opens the wall.
 */
public class VersionUpgrade extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);

		((MainApplication) getApplication()).updatePreferences();

		startActivity(new Intent(this, WallActivity.class));
		finish();
	}
}
