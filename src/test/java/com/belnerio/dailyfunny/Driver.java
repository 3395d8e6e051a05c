package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerio.dfshared.RecentFunnies;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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

	private static ActivityController<? extends Activity> last;

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		last = controller;
		return controller.get();
	}

	/** The user leaves the screen started last: it finishes and is destroyed. */
	static void leave() {
		last.get().finish();
		last.pause().stop().destroy();
	}

	/** Starts the screen that the app asked for last, which must be of this type. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/**
	 * First start with an empty inbox, through FirstRun and the wall to the random funny that
	 * ShowFunny shows. The process-wide list of recent random funnies starts empty, as after a
	 * fresh start of the app.
	 */
	static ShowFunny firstFunny() throws Exception {
		Field recent = RecentFunnies.class.getDeclaredField("recentRandomPostIds");
		recent.setAccessible(true);
		((List<?>) recent.get(RecentFunnies.getInstance())).clear();
		start(MainActivity.class, new Intent());
		follow(FirstRun.class);
		follow(WallActivity.class);
		ShowFunny funny = follow(ShowFunny.class);
		waitForImage(funny);
		return funny;
	}

	static void waitForImage(final Activity screen) throws Exception {
		waitFor("an image", () -> ((ImageView) screen.findViewById(R.id.image)).getDrawable() != null);
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The dialog on top, once one shows that is not a progress dialog. */
	static AlertDialog dialog() throws Exception {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the menu item with this title, as the screen builds its menu. */
	static void menu(Activity screen, String title) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				((RoboMenuItem) menu.getItem(i)).click();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Clicks a dialog button and runs the click. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock too, until the condition holds, for at most ten seconds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
