/*
 * Exercises the favourites gallery, the history screen, the settings screen and the contact picker
 * under Robolectric against the local FunnyServer. Screens are started through Driver, and
 * nextStarted reads back the intents they start. Where a screen waits for a result, the test hands
 * it over with receiveResult, passing the other screen's result code and intent, since separately
 * built screens are not linked to each other. setUp runs the settings update that VersionUpgrade
 * runs and marks external storage as mounted, so the gallery is available.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceScreen;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerio.dfshared.framework.ImageLib;
import com.belnerio.dfshared.sms.AllContactSelector;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostRating;
import com.belnerio.dfshared.wall.WallPostState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites, history, settings and the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private MainApplication app;

	@Before
	public void setUp() throws Exception {
		Driver.server();
		app = Driver.app();
		app.updatePreferences();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Takes the next intent the app started and removes it, so each call returns a different
	 * intent or null.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void favouritesShowTheBucketAndViewImageShowsDeletesAndShares() throws Exception {
		PhoneStores.register("media");
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The two images are saved in two folders, and only the one under /DailyFunny/ is expected
		// in the browser, hence one grid item.
		assertTrue(ImageLib.saveImageToGallery(app, picture, "/DailyFunny/", "DailyFunny_c3d4e5f6", true));
		assertTrue(ImageLib.saveImageToGallery(app, picture, "/Other/", "Other_1", true));

		ImageBrowser browser = Driver.start(ImageBrowser.class, new Intent());
		GridView grid = (GridView) browser.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertTrue(thumbnail.getDrawable() != null);

		shadowOf(grid).performItemClick(0);
		Intent open = nextStarted();
		ViewImage view = Driver.start(ViewImage.class, open);
		Driver.waitForImage(view);

		// Sharing first asks GetFunny for the favourite's post. The id in the file name, c3d4e5f6,
		// must end the shared text.
		view.findViewById(R.id.share).performClick();
		Intent lookUp = nextStarted();
		assertEquals(GetFunny.class.getName(), lookUp.getComponent().getClassName());
		GetFunny getFunny = Driver.start(GetFunny.class, lookUp);
		Driver.waitFor("the favourite's post", getFunny::isFinishing);
		shadowOf(view).receiveResult(lookUp, shadowOf(getFunny).getResultCode(), shadowOf(getFunny).getResultIntent());
		// The share intent arrives wrapped inside EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://api.sample-host.example/Funny/c3d4e5f6", send.getStringExtra(Intent.EXTRA_TEXT));

		// Deleting finishes the viewer. Its result, handed back to the browser, makes the browser
		// toast and reload an empty grid.
		Driver.menu(view, "Delete");
		assertTrue(view.isFinishing());
		shadowOf(browser).receiveResult(open, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GridView) browser.findViewById(R.id.grid)).getAdapter().getCount());
	}

	@Test
	public void noMediaVolumeMeansNoFavourites() {
		PhoneStores.register("media");
		// Unmounts the storage that setUp mounted. The browser must toast and finish at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ImageBrowser browser = Driver.start(ImageBrowser.class, new Intent());
		assertEquals("No favorites found", ShadowToast.getTextOfLatestToast());
		assertTrue(browser.isFinishing());
	}

	/**
	 * A post rated HAH whose image is on the local server's port.
	 */
	private static WallPost post(String id, String title, String image) {
		WallPost post = new WallPost();
		post.id = id;
		post.title = title;
		post.url = "http://127.0.0.1:18080/images/" + image;
		post.rating = WallPostRating.HAH;
		return post;
	}

	@Test
	public void historyListsNewestFirstAndShowsAFunnyAgainAsHistory() throws Exception {
		ShowFunny first = Driver.start(ShowFunny.class, new Intent().putExtra("post", post("a1b2c3d4", "Cat meets cucumber", "funny1.png")));
		Driver.waitForImage(first);
		// History then holds the shown funny and this one, and the list must show the newer one
		// first.
		app.addHistory(post("b2c3d4e5", "Dog on a skateboard", "funny2.png"));

		Driver.menu(first, "History");
		HistoryActivity history = Driver.follow(HistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dog on a skateboard", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		// Position 1 is the older entry, the first funny. The intent it starts must carry a copy
		// marked HISTORY.
		shadowOf(list).performItemClick(1);
		Intent again = nextStarted();
		assertEquals(WallPostState.HISTORY, ((WallPost) again.getSerializableExtra("post")).state);
		ShowFunny funny = Driver.start(ShowFunny.class, again);
		Driver.waitForImage(funny);
		assertEquals("Cat meets cucumber", Driver.title(funny));
		// A HISTORY post keeps save, share and more, but hides the rating and skip buttons.
		assertTrue(Driver.shown(funny, R.id.save) && Driver.shown(funny, R.id.share) && Driver.shown(funny, R.id.more));
		assertFalse(Driver.shown(funny, R.id.hah) || Driver.shown(funny, R.id.nah) || Driver.shown(funny, R.id.skip));

		// From a funny opened out of history, History finishes that screen instead of starting
		// another. From the first screen it starts HistoryActivity.
		Driver.menu(funny, "History");
		assertTrue(funny.isFinishing());
		Driver.menu(first, "History");
		assertFalse(first.isFinishing());
		assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsShowTheBooleanSettingsAndAChangeTakesEffect() {
		Preferences settings = Driver.start(Preferences.class, new Intent());
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Six preferences. Clicking list item 1 must turn on saving only HAH posts to history, and
		// clicking item 2 must leave historyOnBackButton false.
		assertEquals(6, screen.getPreferenceCount());
		assertFalse(app.saveOnlyHahToHistory());

		ListView list = (ListView) settings.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(1);
		assertTrue(app.saveOnlyHahToHistory());
		app.addHistory(post("a1b2c3d4", "Cat meets cucumber", "funny1.png"));
		app.addHistory(post("b2c3d4e5", "Dog on a skateboard", "funny2.png"));
		WallPost nah = post("c3d4e5f6", "Toddler versus stairs", "funny3.png");
		nah.rating = WallPostRating.NAH;
		app.addHistory(nah);
		// With the setting on, the NAH post is left out, so three additions give two entries.
		assertEquals(2, app.getHistoryAll().size());

		shadowOf(list).performItemClick(2);
		assertFalse(app.historyOnBackButton());
	}

	/**
	 * Inserts one phone row using the contacts data columns: data1 holds the number and data2
	 * holds the phone type as a string.
	 */
	private static void phone(PhoneStores contacts, long contact, String name, String number, int type) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contact);
		values.put("display_name", name);
		values.put("data1", number);
		values.put("data2", String.valueOf(type));
		contacts.insert(Uri.parse("content://com.android.contacts/data/phones"), values);
	}

	/**
	 * Starts the selector, checks that it launched a pick, and hands back a result whose data is
	 * this contact's URI.
	 */
	private AllContactSelector pick(long contact, int resultCode) {
		AllContactSelector selector = Driver.start(AllContactSelector.class, new Intent());
		Intent picker = nextStarted();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(selector).receiveResult(picker, resultCode, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contact)));
		return selector;
	}

	@Test
	public void theContactPickerReturnsThePickedNumber() {
		// Contact 8 has one number. Contact 7 has three rows, two of which hold the same digits
		// written differently.
		PhoneStores contacts = PhoneStores.register("com.android.contacts");
		phone(contacts, 8, "Bob", "+1 (555) 010-0123", 2);
		phone(contacts, 7, "Carol", "555-0100", 2);
		phone(contacts, 7, "Carol", "(555) 0100", 1);
		phone(contacts, 7, "Carol", "555-0199", 3);

		// A single number returns at once with every non-digit removed: +1 (555) 010-0123 becomes
		// 15550100123.
		AllContactSelector one = pick(8, Activity.RESULT_OK);
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		assertEquals("15550100123", shadowOf(one).getResultIntent().getStringExtra("phoneNumber"));

		// 555-0100 and (555) 0100 both reduce to 5550100 and count as one, so the dialog lists two
		// numbers. Item 1 must be 555-0199, returned as 5550199.
		AllContactSelector several = pick(7, Activity.RESULT_OK);
		assertFalse(several.isFinishing());
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("5550199", shadowOf(several).getResultIntent().getStringExtra("phoneNumber"));

		// A cancelled pick must finish the selector with RESULT_CANCELED.
		AllContactSelector cancelled = pick(8, Activity.RESULT_CANCELED);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
