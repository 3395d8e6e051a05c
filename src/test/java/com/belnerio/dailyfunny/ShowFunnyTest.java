/*
 * Runs ShowFunny and GetFunny against the local FunnyServer. The tests check which funny is shown
 * for an id, what the server records, and which dialog appears when the server is stopped, stalls,
 * or answers with an unknown id, a message id or an alert. show() starts ShowFunny with a post
 * carrying only an id. Tests that stop the server restart it in a finally block so later tests
 * still reach it. The last test feeds built MotionEvents to the image and reads its matrix to
 * check panning and zooming.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnerio.dfshared.RecentFunnies;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.FunnyServer;

/** A funny from the server, in ShowFunny and through GetFunny. */
@RunWith(RobolectricTestRunner.class)
public class ShowFunnyTest {
	/**
	 * Reassigned to the instance FunnyServer.start returns whenever a test restarts the server.
	 */
	private FunnyServer server;

	@Before
	public void serverUp() throws Exception {
		server = Driver.server();
	}

	private ShowFunny show(String id) throws Exception {
		WallPost post = new WallPost();
		post.id = id;
		// Only the id is set, so the title and url must come from the server.
		return Driver.start(ShowFunny.class, new Intent().putExtra("post", post));
	}

	@Test
	public void firstStartShowsARandomFunnyAndRecordsTheServe() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		String user = Driver.app().getId();

		// The first funny is expected to be a1b2c3d4, titled Cat meets cucumber; its serve is
		// recorded on the server and it heads the history.
		assertEquals("Cat meets cucumber", Driver.title(funny));
		assertTrue(Driver.shown(funny, R.id.hah) && Driver.shown(funny, R.id.nah));
		Driver.waitFor("the serve", () -> server.calls("/Client/RecordServe", "userGuid", user).size() == 1);
		assertEquals("a1b2c3d4", server.calls("/Client/RecordServe", "userGuid", user).get(0).get("DFGuid"));
		assertEquals("a1b2c3d4", Driver.app().getHistoryAll().get(0).id);
	}

	@Test
	public void theNextFunnyComesFromTheCachedList() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		String user = Driver.app().getId();

		funny.findViewById(R.id.skip).performClick();
		Driver.waitFor("the next funny", () -> Driver.title(funny).equals("Dog on a skateboard"));
		// The skip brings the next title without a second GetNextFunnies call, so one call fills
		// the list that skips draw from.
		assertEquals(1, server.calls("/Client/GetNextFunnies", "userGuid", user).size());
	}

	@Test
	public void aServerThatIsDownGivesRetryAndRetryAsksAgain() throws Exception {
		// The server is restarted in finally, so a failed assertion cannot leave it down for other
		// tests.
		FunnyServer.stop();
		ShowFunny funny;
		try {
			funny = show("GetNextFunny");
			AlertDialog error = Driver.dialog();
			assertEquals("Oh wow, a network error!", shadowOf(error).getTitle().toString());
		} finally {
			server = FunnyServer.start();
		}
		// The negative button retries, and with the server back up the first funny loads.
		Driver.press(Driver.dialog(), DialogInterface.BUTTON_NEGATIVE);
		Driver.waitForImage(funny);
		assertEquals("Cat meets cucumber", Driver.title(funny));
	}

	@Test
	public void anImageThatFailsAfterAGoodOneGivesRetryNotTheOldPicture() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		FunnyServer.stop();
		try {
			funny.findViewById(R.id.skip).performClick();
			AlertDialog error = Driver.dialog();
			assertEquals("Next", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			// After a good image, a failed skip offers Next on the positive button, and the image
			// view is cleared rather than keeping the earlier picture.
			assertNull(((ImageView) funny.findViewById(R.id.image)).getDrawable());
		} finally {
			server = FunnyServer.start();
		}
		Driver.press(Driver.dialog(), DialogInterface.BUTTON_NEGATIVE);
		Driver.waitFor("the next funny", () -> Driver.title(funny).equals("Dog on a skateboard"));
	}

	@Test
	public void anUnknownIdGivesRetry() throws Exception {
		show("zzzzzzzz");
		assertEquals("Retry", Driver.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// One GetFunny call is made for the id the server does not know, and the dialog's negative
		// button reads Retry.
		assertEquals(1, server.calls("/Client/GetFunny", "DFGuid", "zzzzzzzz").size());
	}

	@Test
	public void serverMessageAndUpgradePrompt() throws Exception {
		// The server answers 00000000 with a message and 00000001 with an upgrade prompt.
		show("00000000");
		assertEquals("The funnies are resting tonight. Come back tomorrow!", shadowOf(Driver.dialog()).getMessage().toString());
		// Resetting the dialog shadows between the two makes Driver.dialog return the second
		// dialog.
		ShadowAlertDialog.reset();

		show("00000001");
		AlertDialog upgrade = Driver.dialog();
		assertTrue(shadowOf(upgrade).getMessage().toString().contains("out of date"));
		Driver.press(upgrade, DialogInterface.BUTTON_NEGATIVE);
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.belnerio.dailyfunny", market.getDataString());
	}

	@Test
	public void aServerAlertShowsAndItsViewButtonOpensTheUri() throws Exception {
		ShowFunny funny = show("d4e5f6a7");
		Driver.waitForImage(funny);
		AlertDialog alert = Driver.dialog();
		assertEquals("Something new", shadowOf(alert).getTitle().toString());
		// The alert for d4e5f6a7 shows after its image; its positive button opens the alert's uri,
		// and the alert is cleared afterwards.
		Driver.press(alert, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/news", view.getDataString());
		assertFalse(Driver.app().hasServerAlert());
	}

	@Test
	public void aFunnyAlreadySeenAsksForAnother() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		String user = Driver.app().getId();
		// Marking b2c3d4e5 as recently seen makes more pass over it to Toddler versus stairs,
		// while the server still records one serve of b2c3d4e5 for this user.
		RecentFunnies.getInstance().addRecentRandom("b2c3d4e5");

		funny.findViewById(R.id.more).performClick();
		Driver.waitFor("another funny", () -> Driver.title(funny).equals("Toddler versus stairs"));
		assertEquals(1, server.calls("/Client/RecordServe", "DFGuid", "b2c3d4e5").stream().filter(c -> user.equals(c.get("userGuid"))).count());

		// Leaving before the next one is due is safe.
		RecentFunnies.getInstance().addRecentRandom("d4e5f6a7");
		funny.findViewById(R.id.more).performClick();
		// The activity is left before the delayed step runs; idling the looper for a second then
		// lets that step fire with the activity gone, and the test passes if nothing throws.
		Driver.leave();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void anImageServerThatStallsTimesOutAndOffersRetry() throws Exception {
		List<Socket> held = new ArrayList<Socket>();
		// A loopback socket on a free port that answers each request with headers promising 5000
		// bytes, then sends only a few and holds the connection open.
		try (ServerSocket stalls = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						Socket socket = stalls.accept();
						held.add(socket);
						BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Reads request lines until the blank line that ends the headers.
						while (!request.readLine().isEmpty()) {
						}
						socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 5000\r\n\r\n\u0089PNG".getBytes("ISO-8859-1"));
						socket.getOutputStream().flush();
					}
				} catch (IOException closed) {
				}
			}).start();
			WallPost post = new WallPost();
			post.id = "e5f6a7b8";
			post.title = "Stalled";
			post.url = "http://127.0.0.1:" + stalls.getLocalPort() + "/images/stalled.png";
			Driver.start(ShowFunny.class, new Intent().putExtra("post", post));
			// A real 15-second wait so the image load can time out before the dialog is checked.
			Thread.sleep(15000);
			assertEquals("Connection timeout", shadowOf(Driver.dialog()).getTitle().toString());
		} finally {
			// Accepted sockets are closed here; closing the server socket at the end of the try
			// ends the accept loop through its IOException.
			for (Socket socket : held) {
				socket.close();
			}
		}
	}

	@Test
	public void getFunnyHandsAFavouriteBackAndOpensShowFunnyForOthers() throws Exception {
		WallPost favourite = new WallPost();
		favourite.id = "c3d4e5f6";
		favourite.from = WallPostFrom.FAVORITES;
		// A favourite goes back to its caller as a RESULT_OK result with its title and url filled
		// in.
		GetFunny forFaves = Driver.start(GetFunny.class, new Intent().putExtra("post", favourite));
		Driver.waitFor("the result", forFaves::isFinishing);
		WallPost back = (WallPost) shadowOf(forFaves).getResultIntent().getSerializableExtra("post");
		assertEquals(Activity.RESULT_OK, shadowOf(forFaves).getResultCode());
		assertEquals("Toddler versus stairs", back.title);
		assertEquals("http://127.0.0.1:18080/images/funny3.png", back.url);

		// Without a post, GetFunny fetches a funny and starts ShowFunny with it, marked RANDOM.
		GetFunny random = Driver.start(GetFunny.class, new Intent());
		Driver.waitFor("ShowFunny", random::isFinishing);
		WallPost shown = (WallPost) shadowOf(random).getNextStartedActivity().getSerializableExtra("post");
		assertEquals(WallPostFrom.RANDOM, shown.from);
		assertNotNull(shown.url);
	}

	@Test
	public void getFunnyMenuOpensFavesHistoryAndSettings() throws Exception {
		GetFunny screen = Driver.start(GetFunny.class, new Intent());
		for (String[] item : new String[][] { { "View Faves", "ImageBrowser" }, { "History", "HistoryActivity" }, { "Settings", "Preferences" } }) {
			Driver.menu(screen, item[0]);
			assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith(item[1]));
		}
	}

	/** One event with a pointer at each x, y pair given. */
	private static void touch(View view, int action, float... xy) {
		// Two floats per pointer, so (100, 100, 200, 100) gives a count of 2; each pointer's id is
		// its index.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Returns the nine matrix values, indexed by Matrix constants such as MTRANS_X.
	 */
	private static float[] matrix(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void theImagePansWithOneFingerAndZoomsWithTwo() throws Exception {
		ImageView image = (ImageView) Driver.firstFunny().findViewById(R.id.image);
		float[] start = matrix(image);
		// One pointer moving from (100, 100) to (130, 90) must shift the translation by +30 in x
		// and -10 in y.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 130, 90);
		touch(image, MotionEvent.ACTION_UP, 130, 90);
		float[] panned = matrix(image);
		assertEquals(start[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01);
		assertEquals(start[Matrix.MTRANS_Y] - 10, panned[Matrix.MTRANS_Y], 0.01);

		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer goes down with its index, 1, shifted into the action; the pointers
		// are 100 apart and move to 200 apart (50 to 250), so the x scale should double.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(2 * panned[Matrix.MSCALE_X], matrix(image)[Matrix.MSCALE_X], 0.01);
	}
}
