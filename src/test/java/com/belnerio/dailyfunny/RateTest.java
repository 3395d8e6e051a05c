/*
 * Checks what the rating buttons, the menu and the prompts do on the funny that Driver.firstFunny
 * opens, and the history and counter rules in MainApplication behind them. setUp registers a media
 * store and mounts external storage, so a saved favourite becomes a JPEG under the public pictures
 * folder plus a media row whose bucket is that folder's name. Server effects are read from the
 * recorded calls. Screen effects are read from button visibility, toasts, dialogs and the next
 * started activity. Preference counters are written directly to put a count just before its
 * threshold.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.FunnyServer;

/** On a shown funny: rate, next, save, share; and the history rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
	private FunnyServer server;
	private MainApplication app;

	@Before
	public void setUp() throws Exception {
		server = Driver.server();
		app = Driver.app();
		PhoneStores.register("media");
		// Without a mounted volume PhoneStores returns no media cursor, so saving favourites needs
		// this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Waits for the one MarkItem call for this user, then checks it names the first funny and
	 * carries liked exactly as "true" or "false".
	 */
	private void waitForMark(String liked) throws Exception {
		String user = app.getId();
		Driver.waitFor("MarkItem", () -> server.calls("/Client/MarkItem", "userGuid", user).size() == 1);
		assertEquals("a1b2c3d4", server.calls("/Client/MarkItem", "userGuid", user).get(0).get("DFGuid"));
		assertEquals(liked, server.calls("/Client/MarkItem", "userGuid", user).get(0).get("liked"));
	}

	/**
	 * Where a saved favourite is expected: DailyFunny/DailyFunny_<id>.jpg under the public
	 * pictures directory.
	 */
	private File saved(String id) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DailyFunny/DailyFunny_" + id + ".jpg");
	}

	@Test
	public void hahMarksStoresTheRatingAndSwitchesTheButtons() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		funny.findViewById(R.id.hah).performClick();

		waitForMark("true");
		assertEquals(WallPostRating.HAH, app.getHistoryAll().get(0).rating);
		// After a hah, the rating buttons give way to share and more; with saveFavorites at its
		// default the image is saved at once, so save stays hidden.
		assertFalse(Driver.shown(funny, R.id.hah) || Driver.shown(funny, R.id.nah) || Driver.shown(funny, R.id.skip));
		assertTrue(Driver.shown(funny, R.id.share) && Driver.shown(funny, R.id.more));
		assertTrue(saved("a1b2c3d4").isFile());
		assertFalse(Driver.shown(funny, R.id.save));
	}

	@Test
	public void nahMarksAndStoresTheRating() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		funny.findViewById(R.id.nah).performClick();

		waitForMark("false");
		assertEquals(WallPostRating.NAH, app.getHistoryAll().get(0).rating);
		assertFalse(Driver.shown(funny, R.id.save));
		assertTrue(Driver.shown(funny, R.id.share) && Driver.shown(funny, R.id.more));
	}

	@Test
	public void hahOffersSaveInsteadWhenTheSettingIsOff() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		// Written after the funny is shown, so the setting is read when the button is pressed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saveFavorites", false).commit();
		funny.findViewById(R.id.hah).performClick();

		assertFalse(saved("a1b2c3d4").exists());
		assertTrue(Driver.shown(funny, R.id.save));
	}

	@Test
	public void theRatingPromptOnThe10thHahOpensTheStore() throws Exception {
		// A count of 9 makes the coming hah the 10th, the first rating-prompt threshold.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ratingPromptHahCount", 9).commit();
		ShowFunny funny = Driver.firstFunny();
		funny.findViewById(R.id.hah).performClick();

		AlertDialog prompt = Driver.dialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("good rating"));
		// The negative button accepts here: it opens the store page, and showRatingPrompt then
		// returns false.
		Driver.press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.belnerio.dailyfunny", nextStarted().getDataString());
		assertFalse(app.showRatingPrompt());
	}

	@Test
	public void theFacebookPromptOnThe25thHahOpensTheSharer() throws Exception {
		// A count of 24 makes the coming hah the 25th, the one share-prompt count in the first
		// hundred.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("facebookPromptHahCount", 24).commit();
		ShowFunny funny = Driver.firstFunny();
		funny.findViewById(R.id.hah).performClick();

		AlertDialog prompt = Driver.dialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("share it on facebook"));
		Driver.press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(nextStarted().getDataString().startsWith("http://www.facebook.com/sharer/sharer.php?u="));
	}

	@Test
	public void addToFavesAndTheSaveButtonWriteTheJpegAndItsMediaEntry() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		Driver.menu(funny, "Add To Faves");
		assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
		// The row is found by bucket, which PhoneStores fills from the folder of the saved file.
		Cursor media = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = 'DailyFunny'", null, null);
		assertEquals(1, media.getCount());
		assertTrue(saved("a1b2c3d4").isFile());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saveFavorites", false).commit();
		funny.findViewById(R.id.hah).performClick();
		// Cleared so that the toast read next can only come from the save button.
		ShadowToast.reset();
		funny.findViewById(R.id.save).performClick();
		assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
		assertFalse(Driver.shown(funny, R.id.save));
	}

	@Test
	public void shareSendsTheLinkAndFacebookOpensTheSharer() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		funny.findViewById(R.id.share).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the funny's public link built from its id.
		assertEquals("http://api.jokehub.example/Funny/a1b2c3d4", send.getStringExtra(Intent.EXTRA_TEXT));

		funny.findViewById(R.id.facebook).performClick();
		// The sharer link carries the same link, URL-encoded, as its u parameter.
		assertEquals("http://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fapi.jokehub.example%2FFunny%2Fa1b2c3d4", nextStarted().getDataString());
	}

	@Test
	public void moreClosesTheFunnyWhenTheInboxHoldsPosts() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		// A queued inbox post makes more finish the funny rather than fetch another.
		app.parseSms("5551234", "look DFab12cd34E", false);
		funny.findViewById(R.id.more).performClick();
		assertTrue(funny.isFinishing());
	}

	@Test
	public void everyFifthSkipShowsTheNoticeAndItsCheckboxTurnsItOff() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		// Four skips walk the cached list in order, each awaited by its title; the fifth brings
		// the notice.
		for (String next : new String[] { "Dog on a skateboard", "Toddler versus stairs", "Office chair race", "Parrot sings opera" }) {
			funny.findViewById(R.id.skip).performClick();
			Driver.waitFor(next, () -> Driver.title(funny).equals(next));
		}
		funny.findViewById(R.id.skip).performClick();

		AlertDialog notice = Driver.dialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("hah or nah"));
		((CheckBox) notice.findViewById(R.id.checkbox)).setChecked(true);
		Driver.press(notice, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.showSkipDisclaimer());
	}

	@Test
	public void backOpensTheHistoryWhenTheInboxIsEmpty() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		// With the inbox empty and the setting at its default, back opens HistoryActivity.
		funny.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nextStarted().getComponent().getClassName().endsWith("HistoryActivity"));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("historyOnBackButton", false).commit();
		funny.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With historyOnBackButton off, back finishes the funny instead.
		assertTrue(funny.isFinishing());
	}

	/**
	 * A bare post with only an id and a rating, which is all the history calls here need.
	 */
	private static WallPost post(String id, WallPostRating rating) {
		WallPost post = new WallPost();
		post.id = id;
		post.rating = rating;
		return post;
	}

	private List<String> historyIds() {
		List<String> ids = new ArrayList<String>();
		for (WallPost post : app.getHistoryAll()) {
			ids.add(post.id);
		}
		return ids;
	}

	@Test
	public void historyIsNewestFirstCappedAndSkipsRepeatsAndServerMessages() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("maxHistoryItems", 3).commit();
		WallPost first = post("11111111", null);
		app.addHistory(first);
		app.addHistory(post("22222222", null));
		// Adding 11111111 again neither makes a second entry nor moves it up, so the order stays
		// 22222222, 11111111.
		app.addHistory(first);
		assertEquals(List.of("22222222", "11111111"), historyIds());

		app.addHistory(post("33333333", null));
		app.addHistory(post("44444444", null));
		app.addHistory(post("00000000", null));
		// 00000000, the id that ShowFunnyTest shows as a server message, is left out; with the cap
		// at 3, 11111111 falls off the end.
		assertEquals(List.of("44444444", "33333333", "22222222"), historyIds());
	}

	@Test
	public void withSaveOnlyHahToHistoryOnlyHahRatingsAreKept() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saveOnlyHahToHistory", true).commit();
		app.addHistory(post("11111111", null));
		app.recordRating(post("22222222", WallPostRating.NAH));
		app.recordRating(post("33333333", WallPostRating.HAH));
		// With the setting on, the plain addHistory and the NAH rating leave nothing; only the HAH
		// rating is kept, and it raises the hah count to 1.
		assertEquals(List.of("33333333"), historyIds());
		assertEquals(1, app.getHahCount());
	}

	@Test
	public void promptsComeOnTheirCounts() {
		List<Integer> rating = new ArrayList<Integer>();
		List<Integer> facebook = new ArrayList<Integer>();
		// Each pass calls both checks once, and the expected lists show each check advancing its
		// own count: rating on 10, 50 and 100, the share prompt only on 25.
		for (int hah = 1; hah <= 100; hah++) {
			if (app.showRatingPrompt()) {
				rating.add(hah);
			}
			if (app.showFacebookPrompt()) {
				facebook.add(hah);
			}
		}
		assertEquals(List.of(10, 50, 100), rating);
		assertEquals(List.of(25), facebook);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ratingPromptHahCount", 9).commit();
		// Once agreed, the prompt stays off even with the count set just before 10.
		app.agreedToRatingPrompt();
		assertFalse(app.showRatingPrompt());
	}
}
