package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.FunnyServer;

/**
 * Drives the app as the phone would: starts the screens that the app asks for and runs the main
 * looper while background work finishes.
 */
final class Driver {
	private Driver() {
	}

	static FunnyServer server() throws Exception {
		return FunnyServer.start();
	}

	static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the app asked for last, which must be of this type. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
