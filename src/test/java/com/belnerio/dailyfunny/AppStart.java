/*
 * Starts the app from the launcher intent under Robolectric and follows each screen that the
 * current one launches, until no new screen has started for three seconds. Each followed screen is
 * built and set up from the intent that started it, so the chain runs as it would on a device and
 * screen always holds the newest one. The test asserts nothing. It prints the name of each screen,
 * then walks the last screen's view tree, and that of any dialog still showing, printing the
 * visible buttons and texts.
 */
package com.belnerio.dailyfunny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): launches MainActivity as the launcher would, opens
 * each screen that the app starts, and prints them and what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Driver.server();
		Activity screen = Driver.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// Reset whenever a screen starts, so the loop ends only after three seconds with no new
		// screen.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			// Advancing the looper's clock by 100 ms lets delayed posts run. The short real sleep
			// gives background threads time to finish and post back.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component names no class to build, so it is skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
				System.out.println("screen: " + type.getSimpleName());
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("last screen " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * A view that is not visible is skipped together with its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button is tested before TextView because Button extends TextView. An ImageButton has no
		// text, so its content description is printed instead.
		if (view instanceof Button) {
			System.out.println("    button: " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("    text: " + ((TextView) view).getText());
		} else if (view instanceof ImageButton) {
			System.out.println("    button: " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
