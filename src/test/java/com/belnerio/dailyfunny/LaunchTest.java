package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void serverUp() throws Exception {
		Driver.server();
	}

	@Test
	public void firstStartGoesThroughFirstRunToTheInbox() throws Exception {
		MainApplication app = Driver.app();
		assertTrue(app.isFirstRun());

		MainActivity main = Driver.start(MainActivity.class, new Intent());
		assertTrue(main.isFinishing());
		FirstRun firstRun = Driver.follow(FirstRun.class);
		assertTrue(firstRun.isFinishing());
		Driver.follow(WallActivity.class);

		assertFalse(app.isFirstRun());
		assertEquals(app.getVersion(), PreferenceManager.getDefaultSharedPreferences(app).getInt("versionCode", 0));
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("GUID", null));
	}
}
