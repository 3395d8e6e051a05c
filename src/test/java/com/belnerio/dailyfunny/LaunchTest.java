/*
 * Checks which chain of screens MainActivity takes at launch, each ending in WallActivity. A fresh
 * install goes through FirstRun. A stored versionCode that differs from the app's version goes
 * through VersionUpgrade. A normal start shows a splash first and hands over to the inbox after a
 * short delay.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
		// MainActivity finishes at once and hands over to FirstRun, which finishes in turn on its
		// way to the wall.
		assertTrue(main.isFinishing());
		FirstRun firstRun = Driver.follow(FirstRun.class);
		assertTrue(firstRun.isFinishing());
		Driver.follow(WallActivity.class);

		assertFalse(app.isFirstRun());
		// Finishing first run stores the current version code and a GUID in the default
		// preferences, which is what turns isFirstRun off.
		assertEquals(app.getVersion(), PreferenceManager.getDefaultSharedPreferences(app).getInt("versionCode", 0));
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("GUID", null));
	}

	@Test
	public void aNewVersionGoesThroughVersionUpgradeToTheInbox() throws Exception {
		MainApplication app = Driver.app();
		// A stored version one above the app's is not a first run, but it does count as a new
		// version.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("versionCode", app.getVersion() + 1).commit();
		assertFalse(app.isFirstRun());

		Driver.start(MainActivity.class, new Intent());
		Driver.follow(VersionUpgrade.class);
		Driver.follow(WallActivity.class);

		assertFalse(app.isNewVersion());
	}

	@Test
	public void aNormalStartShowsTheSplashThenTheInbox() throws Exception {
		MainApplication app = Driver.app();
		app.updatePreferences();

		MainActivity main = Driver.start(MainActivity.class, new Intent());
		// After updatePreferences the activity stays up with its splash content laid out and
		// nothing started yet.
		assertFalse(main.isFinishing());
		assertNotNull(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Advancing the main looper by 500 ms lets the splash delay run out, so the hand-over must
		// fall within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(main.isFinishing());
		Driver.follow(WallActivity.class);
	}
}
