/*
 * Drives the app under Robolectric against a local FunnyServer to check how share links in SMS
 * bodies reach the inbox, how GCM intents are handled, and how the install referrer is reported.
 * setUp takes the server and application from Driver and registers a PhoneStores provider for the
 * "sms" authority, which also empties the provider's cursor tracking. Fake texts go in through
 * sms(), and push and registration intents go straight to GCMIntentService through deliver().
 * Results are read back from the app's lists and preferences and from the calls the server
 * recorded. Work done off the main thread is awaited with Driver.waitFor rather than asserted at
 * once.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.FunnyServer;

/** SMS share links, the inbox, push messages, registration, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class InboxPushTest {
	/**
	 * Prefix of the older share-link format. The tests below expect the id after it to land in
	 * WallPost.id, while a DF...E token lands in smsId.
	 */
	private static final String OLD_LINK = "http://www.sharelink.example/share/";

	private FunnyServer server;
	private MainApplication app;
	private PhoneStores sms;

	@Before
	public void setUp() throws Exception {
		server = Driver.server();
		app = Driver.app();
		sms = PhoneStores.register("sms");
	}

	/**
	 * Inserts one inbox text whose date is its id in seconds, so a higher id is also a later text;
	 * for example, id 8 gets date 8000.
	 */
	private void sms(long id, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("thread_id", 1);
		values.put("address", address);
		values.put("body", body);
		values.put("date", id * 1000);
		sms.insert(Uri.parse("content://sms/inbox"), values);
	}

	/**
	 * Pops the next activity intent the application started; each call consumes one, so repeated
	 * calls walk through them in start order.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Hands an intent to GCMIntentService as the GCM receiver does. */
	private void deliver(Intent intent) {
		// Runs onStartCommand with flags 0 and start id 1 on a freshly created service, so no
		// broadcast receiver is involved.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The type extra picks the handling (NEW and ADS below) and the message extra carries its
	 * JSON.
	 */
	private Intent push(String type, String message) {
		return new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("type", type).putExtra("message", message);
	}

	@Test
	public void firstRunQueuesShareLinksUpToItsCapAndReportsTheLastPost() throws Exception {
		// Seven texts with ids 8 down to 2: one body has no link, and the token match ignores
		// letter case (dFab12cd34e matches below), so six bodies carry links.
		sms(8, "5550001", "Look DFab12cd34E");
		sms(7, "5550002", "ha " + OLD_LINK + "q9w8e7r6");
		sms(6, "5550003", "nothing to see");
		sms(5, "5550004", "dfaaaa1111e");
		sms(4, "5550005", "DFbbbb2222E");
		sms(3, "5550006", "DFdddd4444E");
		sms(2, "5550007", OLD_LINK + "cccc3333");

		Driver.start(MainActivity.class, new Intent());
		Driver.follow(FirstRun.class);

		List<WallPost> inbox = app.getWallPosts();
		// Only five of the six are kept, newest first: ab12cd34, q9w8e7r6, then the DF tokens at
		// ids 5, 4 and 3, so the link at id 2 falls past the cap.
		assertEquals(5, inbox.size());
		assertEquals("ab12cd34", inbox.get(0).smsId);
		assertEquals("q9w8e7r6", inbox.get(1).id);
		// The highest SMS id scanned is stored; the wall tests below show that later scans skip
		// ids up to it.
		assertEquals(8, app.getLastHighestSmsId());
		String user = app.getId();
		// FirstRun reports off the main thread, so the test polls until exactly one call for this
		// user appears; its DFGuid is the fifth kept post.
		Driver.waitFor("FirstRun", () -> server.calls("/Client/FirstRun", "userGuid", user).size() == 1);
		assertEquals("dddd4444", server.calls("/Client/FirstRun", "userGuid", user).get(0).get("DFGuid"));
	}

	@Test
	public void aShareAfterAFirstRunWithNoSmsIsListed() throws Exception {
		Driver.start(MainActivity.class, new Intent());
		Driver.follow(FirstRun.class);
		Driver.follow(WallActivity.class);
		// Inserted after first run found no texts at all; the fresh wall is still expected to list
		// it.
		sms(1, "5551234", "DFab12cd34E");
		assertEquals("Inbox: 1 items", Driver.title(Driver.start(WallActivity.class, new Intent())));
	}

	@Test
	public void theWallListsNewShareLinksAndOpensOneFromTheServer() throws Exception {
		// A contact whose number matches the texts' address, so the wall row and the shown funny
		// can carry the name Alice.
		PhoneStores contacts = PhoneStores.register("com.android.contacts");
		ContentValues alice = new ContentValues();
		alice.put("contact_id", 1);
		alice.put("display_name", "Alice");
		alice.put("data1", "5551234");
		alice.put("data2", "2");
		contacts.insert(Uri.parse("content://com.android.contacts/data/phones"), alice);
		app.updatePreferences();
		// A stored highest id of 1 puts the wall past its first look, so it scans only above 1:
		// the text at id 1 is skipped and only the one at id 2 is listed.
		app.setLastHighestSmsId(1);
		sms(1, "5551234", "DFzzzz0000E");
		sms(2, "5551234", "Look at this DFab12cd34E");

		WallActivity wall = Driver.start(WallActivity.class, new Intent());
		ListView list = (ListView) wall.findViewById(R.id.list);
		assertEquals("Inbox: 1 items", Driver.title(wall));
		// Builds row 0 straight from the adapter, with no view to recycle, to read its three text
		// fields.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Check this out!", ((TextView) row.findViewById(R.id.description)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.date)).getText().toString().isEmpty());

		// Tapping the row takes the post out of the inbox and opens ShowFunny, which picks the
		// share up from the server using the smsId as shareGuid.
		shadowOf(list).performItemClick(0);
		assertTrue(app.getWallPosts().isEmpty());
		ShowFunny funny = Driver.follow(ShowFunny.class);
		Driver.waitForImage(funny);
		assertEquals("[From Alice] Toddler versus stairs", Driver.title(funny));
		assertEquals(WallPostFrom.SMS, app.getHistoryAll().get(0).from);
		assertEquals(1, server.calls("/Client/PickupShare", "userGuid", app.getId()).size());
		assertEquals("ab12cd34", server.calls("/Client/PickupShare", "userGuid", app.getId()).get(0).get("shareGuid"));
		// Every cursor the provider handed out during the test must have been closed by the app.
		assertTrue(PhoneStores.allClosed());
	}

	@Test
	public void theWallsFirstLookOnlyNotesTheNewestSms() throws Exception {
		app.updatePreferences();
		// With no highest id stored yet, the wall's first look only records 3 and queues nothing,
		// so texts already on the phone stay out of the inbox.
		sms(3, "5551234", "DFab12cd34E");
		Driver.start(WallActivity.class, new Intent());
		assertEquals(3, app.getLastHighestSmsId());
		assertTrue(app.getWallPosts().isEmpty());
	}

	@Test
	public void wallMenuClearsAllAfterYesAndOpensItsScreens() throws Exception {
		app.updatePreferences();
		// Queues one post directly, so the wall opens with an item to clear.
		app.parseSms("5551234", "DFab12cd34E", false);
		WallActivity wall = Driver.start(WallActivity.class, new Intent());
		// Each menu item is checked by the class-name ending of the activity it starts.
		for (String[] item : new String[][] { { "View Faves", "ImageBrowser" }, { "View Random", "ShowFunny" }, { "Settings", "Preferences" } }) {
			Driver.menu(wall, item[0]);
			assertTrue(nextStarted().getComponent().getClassName().endsWith(item[1]));
		}

		Driver.menu(wall, "Clear All");
		// After the negative button, the inbox is empty, the title shows 0 items, and the next
		// started intent carries a post whose id is GetNextFunny.
		Driver.press(Driver.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.getWallPosts().isEmpty());
		assertEquals("Inbox: 0 items", Driver.title(wall));
		assertEquals("GetNextFunny", ((WallPost) nextStarted().getSerializableExtra("post")).id);
	}

	@Test
	public void registrationAndUnregistrationReachTheRegistrationServer() throws Exception {
		Driver.start(MainActivity.class, new Intent());
		Driver.follow(FirstRun.class);
		// First run asks for GCM registration by starting a service; Robolectric does not run
		// started services, so the intent is handed over by deliver.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(registration);
		deliver(registration);

		String client = app.getId();
		Driver.waitFor("registered on server", () -> GCMRegistrar.isRegisteredOnServer(app));
		Map<String, String> call = server.calls("/Registration/Register", "clientId", client).get(0);
		assertEquals("register", call.get("action"));
		// The registration id GCMRegistrar stored is the one sent to the server.
		assertEquals(GCMRegistrar.getRegistrationId(app), call.get("regId"));

		// A registration intent with an unregistered extra clears the registered state, and the
		// second server call for this client carries unregister.
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "YOUR_GCM_SENDER_ID"));
		Driver.waitFor("unregistered", () -> !GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("unregister", server.calls("/Registration/Register", "clientId", client).get(1).get("action"));
	}

	@Test
	public void aNormalStartChecksTheRegistration() throws Exception {
		app.updatePreferences();
		Driver.start(MainActivity.class, new Intent());
		// A start that is not a first run also sends a registration intent.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
	}

	@Test
	public void aNewPushQueuesADailyPostNotifiesAndItsTapOpensTheInbox() throws Exception {
		app.updatePreferences();
		String json = "{\"GuidId\":\"e5f6a7b8\",\"Url\":\"http://127.0.0.1:18080/images/funny5.png\",\"Title\":\"Parrot sings opera\"}";
		// Loaded first, as a running app has it: else this thread and the push worker may each load
		// a repository of their own at once, and this one never sees the post.
		assertTrue(app.getPendingWallPosts().isEmpty());
		deliver(push("NEW", json));
		Driver.waitFor("the daily post", () -> app.getPendingWallPosts().size() == 1);
		deliver(push("NEW", json));
		// The fixed sleep gives the second, identical push time to be handled before the count is
		// checked, so a duplicate would show up as a second post.
		Thread.sleep(200);
		assertEquals(1, app.getPendingWallPosts().size());
		assertEquals(WallPostFrom.DAILY, app.getPendingWallPosts().get(0).from);

		// Notification 1 uses a custom content view; applying it inflates real views whose text
		// can be read.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		View shown = notification.contentView.apply(app, null);
		assertEquals("New Daily Funny!", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("Parrot sings opera", ((TextView) shown.findViewById(R.id.description)).getText().toString());

		// The tap intent sends MainActivity straight on to the wall, and showing the wall removes
		// notification 1.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity main = Driver.start(MainActivity.class, tap);
		assertTrue(main.isFinishing());
		WallActivity wall = Driver.follow(WallActivity.class);
		assertEquals("Inbox: 1 items", Driver.title(wall));
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
	}

	@Test
	public void anAdsPushTurnsAdsOffAndOn() throws Exception {
		// Each push sets the ads flag from its Enabled field; each change is awaited because the
		// push is handled off the main thread.
		deliver(push("ADS", "{\"Enabled\": false}"));
		Driver.waitFor("ads off", () -> !app.isAdsEnabled());
		deliver(push("ADS", "{\"Enabled\": true}"));
		Driver.waitFor("ads on", () -> app.isAdsEnabled());
	}

	@Test
	public void theInstallReferrerGoesToTheServerAndAnEmptyOneDoesNot() throws Exception {
		String user = app.getId();
		// The empty referrer is sent first; after the wait, the sleep and the final count check
		// that only the second one, split into utm_source and utm_medium, produced a call.
		Intent empty = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "");
		app.sendBroadcast(empty);
		app.sendBroadcast(new Intent(empty).putExtra("referrer", "utm_source=friend&utm_medium=sms"));
		Driver.waitFor("SetReferrer", () -> server.calls("/Client/SetReferrer", "userGuid", user).size() == 1);
		Thread.sleep(200);
		List<Map<String, String>> calls = server.calls("/Client/SetReferrer", "userGuid", user);
		assertEquals(1, calls.size());
		assertEquals("friend", calls.get(0).get("utm_source"));
		assertEquals("sms", calls.get(0).get("utm_medium"));
	}

	@Test
	public void smsFormatsNewerWinsAndABodyWithNeitherIsIgnored() {
		// DFab12E, with four characters between DF and E instead of eight, is not taken as a link,
		// so parseSms returns false.
		assertFalse(app.parseSms("5550001", "no link DFab12E here", false));
		// A body with both forms yields one post from the DF token: smsId is ab12cd34 and id stays
		// null.
		assertTrue(app.parseSms("5550002", OLD_LINK + "q9w8e7r6 and dFab12cd34e", false));
		// A body with only the old form queues a post whose id comes from the link, marked as from
		// SMS.
		assertTrue(app.parseSms("5550003", "see " + OLD_LINK + "q9w8e7r6", false));
		List<WallPost> queued = app.getPendingWallPosts();
		assertEquals(2, queued.size());
		assertEquals("ab12cd34", queued.get(0).smsId);
		assertNull(queued.get(0).id);
		assertEquals("q9w8e7r6", queued.get(1).id);
		assertEquals(WallPostFrom.SMS, queued.get(1).from);
	}

	@Test
	public void recentNumbersAreNewestFirstWithoutRepeats() {
		app.saveRecentPhoneNumber("5550001");
		app.saveRecentPhoneNumber("5550002");
		// 555-0001 counts as the same number as 5550001: it replaces the older entry at the front
		// and keeps the newer spelling.
		app.saveRecentPhoneNumber("555-0001");
		assertEquals(List.of("555-0001", "5550002"), app.getRecentSmsNumbers(10));
		// The argument caps how many of the newest numbers come back.
		assertEquals(List.of("555-0001"), app.getRecentSmsNumbers(1));

		// 5550003 matches no contact here, so the list keeps its two entries.
		app.saveRecentPhoneNumberIfContact("5550003");
		assertEquals(2, app.getRecentSmsNumbers(10).size());
	}
}
