/*
 * Checks the bonus ad path against the local FunnyServer. It covers how bonus names in a post's
 * JSON become Bonus objects, how AdManager places banners in ShowFunny's top and bottom holders,
 * how interstitials show, and how ShowBonus ends. Most tests build an AdManager directly on a
 * started ShowFunny with ads enabled, feed it Bonus objects and inspect the holders. The first
 * test instead runs the full start through Driver.firstFunny and reads the server's recorded
 * calls. Driver.waitFor runs the main looper so that background requests and their callbacks
 * finish before an assertion reads their effects.
 */
package com.belnerio.dailyfunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belnerio.dailyfunny.bonus.AdManager;
import com.belnerio.dailyfunny.bonus.Bonus;
import com.belnerio.dailyfunny.bonus.BonusType;
import com.belnerio.dailyfunny.bonus.ShowBonus;
import com.evvator.publisherlibrary.data.ServerData;
import com.google.android.gms.ads.AdView;
import com.tapit.advertising.TapItBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import server.FunnyServer;

/** Bonus ads, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {
	/**
	 * Started before each test. The first test reads back the calls this server received.
	 */
	private FunnyServer server;
	private MainApplication app;

	@Before
	public void setUp() throws Exception {
		server = Driver.server();
		app = Driver.app();
	}

	private static LinearLayout holder(Activity screen, int id) {
		return (LinearLayout) screen.findViewById(id);
	}

	@Test
	public void aFunnysBonusShowsItsAdRecordsTheServeAndTheClick() throws Exception {
		ShowFunny funny = Driver.firstFunny();
		String user = app.getId();
		// The bottom holder is expected hidden on the first funny. The second funny, reached with
		// More, brings the bottom banner.
		assertEquals(View.GONE, holder(funny, R.id.adHolderBottom).getVisibility());

		funny.findViewById(R.id.more).performClick();
		Driver.waitFor("the second funny", () -> Driver.title(funny).equals("Dog on a skateboard"));
		LinearLayout bottom = holder(funny, R.id.adHolderBottom);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		View banner = bottom.getChildAt(0);
		assertTrue(banner instanceof AdView);
		// The serve is reported in the background, so the test first waits for a RecordServe call
		// for this funny's id from this user, then reads its Bonus and BonusId.
		Driver.waitFor("the serve", () -> server.calls("/Client/RecordServe", "DFGuid", "b2c3d4e5").stream().anyMatch(c -> user.equals(c.get("userGuid"))));
		Map<String, String> serve = server.calls("/Client/RecordServe", "DFGuid", "b2c3d4e5").stream().filter(c -> user.equals(c.get("userGuid"))).findFirst().get();
		assertEquals("AdMobBottomBanner", serve.get("Bonus"));
		assertEquals("admob-banner-1", serve.get("BonusId"));

		// A click on the banner must produce exactly one RecordAdClick for this user, carrying the
		// same bonus id as the serve.
		banner.performClick();
		Driver.waitFor("the click", () -> server.calls("/Client/RecordAdClick", "userGuid", user).size() == 1);
		assertEquals("admob-banner-1", server.calls("/Client/RecordAdClick", "userGuid", user).get(0).get("bonusId"));

		funny.findViewById(R.id.more).performClick();
		Driver.waitFor("the third funny", () -> Driver.title(funny).equals("Toddler versus stairs"));
		// The third funny's banner goes to the top holder and the bottom holder is hidden again.
		assertTrue(holder(funny, R.id.adHolderTop).getChildAt(0) instanceof TapItBannerAdView);
		assertEquals(View.VISIBLE, holder(funny, R.id.adHolderTop).getVisibility());
		assertEquals(View.GONE, holder(funny, R.id.adHolderBottom).getVisibility());
	}

	/**
	 * Feeds one post's JSON to the app and returns the Bonus it derived, which may be null. extra
	 * is appended inside the object, so when not empty it must begin with a comma.
	 */
	private Bonus bonus(String name, String id, String extra) throws Exception {
		app.getItemFromJson("{\"GuidId\":\"a1b2c3d4\",\"Url\":\"u\",\"Title\":\"t\",\"Bonus\":\"" + name + "\",\"BonusId\":\"" + id + "\"" + extra + "}");
		return app.getBonus();
	}

	@Test
	public void bonusNamesMapToTheirTypesAndUnknownOnesToNone() throws Exception {
		String[][] names = { { "MMediaBanner", "MMEDIA_BANNER" }, { "MMediaInterstitialVideo", "MMEDIA_INTERSTITIAL" },
				{ "MMediaInterstitialImage", "MMEDIA_INTERSTITIAL" }, { "AdMobBottomBanner", "ADMOB_BANNER" },
				{ "AdMobInterstitial", "ADMOB_INTERSTITIAL" }, { "TapItBanner", "TAPIT_BANNER" },
				{ "TapItInterstitial", "TAPIT_INTERSTITIAL" }, { "TapItVideoInterstitial", "TAPIT_VIDEO_INTERSTITIAL" },
				{ "MobileCoreStickee", "MOBILCORE_STICKEE" }, { "MobileCoreInterstitial", "MOBILCORE_INTERSTITIAL" },
				{ "AdCashInterstitial", "ADCASH_INTERSTITIAL" }, { "AdCashBanner", "ADCASH_BANNER" },
				{ "RevmobInterstitial", "REVMOB_INTERSTITIAL" }, { "EvvaTorInterstitial", "EVVATOR_INTERSTITIAL" } };
		// Each name must map to its listed type and keep its raw string. Several names may share
		// one type, as the two interstitial names that map to one type do.
		for (String[] name : names) {
			Bonus bonus = bonus(name[0], "id-1", "");
			assertEquals(name[0], BonusType.valueOf(name[1]), bonus.getType());
			assertEquals(name[0], bonus.getBonusString());
		}
		// The JSON carries no duration or position, so the expected defaults are 30000 ms at the
		// bottom.
		assertEquals(30000, bonus("TapItBanner", "id-1", "").getDisplayMilliseconds());
		assertTrue(bonus("TapItBanner", "id-1", "").isPositionBottom());
		// A name outside the list yields no bonus rather than an error.
		assertNull(bonus("AppFloodBanner", "id-1", ""));

		// With ads turned off, even a known name yields none.
		app.setAdsEnabled(false);
		assertNull(bonus("TapItBanner", "id-1", ""));
	}

	/**
	 * Builds a fresh AdManager on the screen's own top and bottom holders with ads on, so each
	 * test starts with nothing placed.
	 */
	private AdManager manager(ShowFunny screen) {
		AdManager manager = new AdManager(screen);
		manager.setHolder(holder(screen, R.id.adHolderTop), holder(screen, R.id.adHolderBottom));
		manager.setEnableAds(true);
		return manager;
	}

	private static Bonus of(BonusType type, String id, String position) {
		// The type's enum name serves as the raw bonus string, which is what the tracking args
		// later report.
		return new Bonus(type.name(), type, id, 30L, position);
	}

	@Test
	public void bannersGoTopOrBottomAndTheSameBonusKeepsItsBanner() {
		ShowFunny screen = Driver.start(ShowFunny.class, new Intent());
		AdManager manager = manager(screen);
		manager.processBonus(of(BonusType.ADCASH_BANNER, "z1", "top"));
		assertTrue(manager.isTopBannerVisible());
		View first = holder(screen, R.id.adHolderTop).getChildAt(0);

		// The same type and id again keeps the existing banner view. A new id replaces it.
		manager.processBonus(of(BonusType.ADCASH_BANNER, "z1", "top"));
		assertSame(first, holder(screen, R.id.adHolderTop).getChildAt(0));
		manager.processBonus(of(BonusType.ADCASH_BANNER, "z2", "top"));
		assertNotSame(first, holder(screen, R.id.adHolderTop).getChildAt(0));

		// A bottom banner empties the top holder.
		manager.processBonus(of(BonusType.REVMOB_BANNER, "r1", "bottom"));
		assertTrue(manager.isBottomBannerVisible() && !manager.isTopBannerVisible());
		assertEquals(0, holder(screen, R.id.adHolderTop).getChildCount());
		// The args join the raw bonus string and the id: the enum name and r1 give "&Bonus=" plus
		// that name, then "&BonusId=r1".
		assertEquals("&Bonus=REVMOB_BANNER&BonusId=r1", manager.getImpressionTrackingArgs(of(BonusType.REVMOB_BANNER, "r1", "bottom")));

		// With ads disabled, a banner is not shown and the tracking args come back null.
		manager.setEnableAds(false);
		manager.processBonus(of(BonusType.MMEDIA_BANNER, "m1", "bottom"));
		assertTrue(!manager.isBottomBannerVisible());
		assertNull(manager.getImpressionTrackingArgs(of(BonusType.MMEDIA_BANNER, "m1", "bottom")));
	}

	@Test
	public void landscapeLeavesOutTheBannersThatSaySo() {
		// The landscape qualifier is set before the screen starts, so ShowFunny is built in
		// landscape. One banner type is then left out and the banner space stays hidden, while the
		// other still shows.
		RuntimeEnvironment.setQualifiers("+land");
		ShowFunny screen = Driver.start(ShowFunny.class, new Intent());
		AdManager manager = manager(screen);
		manager.processBonus(of(BonusType.ADMOB_BANNER, "a1", "bottom"));
		assertTrue(!manager.isBannerSpaceVisible());
		assertEquals(0, holder(screen, R.id.adHolderBottom).getChildCount());
		manager.processBonus(of(BonusType.TAPIT_BANNER, "t1", "bottom"));
		assertTrue(manager.isBannerSpaceVisible());
	}

	@Test
	public void interstitialsLoadAndShowThroughTheirStandIns() throws Exception {
		ShowFunny screen = Driver.start(ShowFunny.class, new Intent());
		AdManager manager = manager(screen);
		BonusType[] interstitials = { BonusType.TAPIT_INTERSTITIAL, BonusType.TAPIT_VIDEO_INTERSTITIAL, BonusType.ADCASH_INTERSTITIAL,
				BonusType.MMEDIA_INTERSTITIAL, BonusType.MOBILCORE_INTERSTITIAL, BonusType.REVMOB_INTERSTITIAL };
		// Each interstitial type must show a dialog, whose positive button is then pressed.
		// Resetting first makes Driver.dialog wait for this type's dialog rather than return the
		// previous one.
		for (BonusType type : interstitials) {
			ShadowAlertDialog.reset();
			manager.processBonus(of(type, type.name() + "-1", "bottom"));
			Driver.press(Driver.dialog(), DialogInterface.BUTTON_POSITIVE);
		}

		manager.processBonus(of(BonusType.MOBILCORE_STICKEE, "s1", "bottom"));
		// The stickee type is checked by its toast, which names its position.
		assertEquals("MobileCore stickee (MIDDLE_LEFT)", ShadowToast.getTextOfLatestToast());

		manager.processBonus(of(BonusType.ADMOB_INTERSTITIAL, "a1", "bottom"));
		// This interstitial type opens ShowBonus for a result instead of showing on the funny's
		// screen.
		assertEquals(ShowBonus.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// An interstitial that loads after its screen let the manager go still reports and shows.
		ShadowAlertDialog.reset();
		manager.processBonus(of(BonusType.TAPIT_INTERSTITIAL, "late-1", "bottom"));
		manager.destruct();
		Driver.press(Driver.dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void anEvvaTorClickThatCannotConnectGivesNoUrl() throws Exception {
		// Binding port 0 takes a free port. Closing the socket at once leaves a port where
		// connections are refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// getClickURL must return null rather than throw when it cannot connect.
		assertNull(new ServerData().getClickURL("http://127.0.0.1:" + closedPort + "/click"));
	}

	@Test
	public void showBonusEndsOkWhenItsAdClosesAndCancelledWhenItFails() throws Exception {
		// The stored bonus decides what ShowBonus shows. Pressing the positive button closes its
		// ad, which must finish the screen with RESULT_OK and clear the app's bonus.
		bonus("AdMobInterstitial", "admob-interstitial-2", "");
		ShowBonus shown = Driver.start(ShowBonus.class, new Intent());
		Driver.press(Driver.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
		assertNull(app.getBonus());

		// With an empty bonus id the ad is expected to fail. The screen then finishes on its own,
		// so the test waits rather than pressing anything.
		bonus("AdMobInterstitial", "", "");
		ShowBonus failed = Driver.start(ShowBonus.class, new Intent());
		Driver.waitFor("the failure", failed::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
	}
}
