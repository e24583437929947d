/*
 * Tests TelvinixTools with a MopubWrapper built from game.xml. Its interstitials appear as dialogs
 * titled with the ad unit id, and the tests cover showing them, back presses, destroying them and
 * tablet ad units. The last two tests cover loading saves from a cloud url and skipping a wrapper
 * class that does not exist.
 */
package com.telvinix.integrationactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.telvinix.mopub.MopubWrapper;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class TelvinixToolsTest extends Game {

	/**
	 * The download is disabled, so the game starts at once and only the wrapper element matters.
	 */
	static final String MOPUB = "<download enabled='false'/><wrapper class='com.telvinix.mopub.MopubWrapper'/>";

	IntegrationActivity activity;

	/**
	 * Starts the activity with xml inside a game element and returns its MopubWrapper, or null if
	 * none was kept.
	 */
	MopubWrapper ads(String xml) throws Exception {
		activity = start("<game>" + xml + "</game>");
		return activity.getTelvinixTools().getWrapper(MopubWrapper.class);
	}

	/**
	 * Sends a whole back press, down then up, and reports whether it finished the activity.
	 */
	boolean back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return activity.isFinishing();
	}

	/**
	 * Idles the main looper first, so posted loads and shows have run.
	 */
	static Dialog shown() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static boolean logged(String text) {
		return ShadowLog.getLogsForTag("MOPUB").stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void interstitialShowsAndSwallowsBack() throws Exception {
		MopubWrapper ads = ads(MOPUB);
		for (String location : new String[] {"menu", "pause"}) {
			ads.loadInterstitial(location);
			idle();
			ads.showInterstitial(location);
			Dialog dialog = shown();
			assertEquals(location + "-phone-ad-unit", shadowOf(dialog).getTitle());
			// While the ad shows, back is consumed and the activity keeps running.
			assertFalse(back());
			dialog.dismiss();
			idle();
			// A second show after dismissal must work with no loadInterstitial call in between.
			ads.showInterstitial(location);
			assertTrue(shown().isShowing());
			shown().dismiss();
		}
		idle();
		// With no ad showing, back reaches the activity and finishes it.
		assertTrue(back());
	}

	@Test
	public void interstitialLoadsOnDemandAndDropsFailedLoads() throws Exception {
		MopubWrapper ads = ads(MOPUB);
		// The first show on a location never loaded shows nothing; the second show must then find
		// an ad.
		ads.showInterstitial("menu");
		assertNull(shown());
		ads.showInterstitial("menu");
		assertTrue(shown().isShowing());

		// MoPubInterstitial fails a load with NO_FILL only for a null or empty ad unit id, and the
		// failed ad must not stay stored.
		ads.loadInterstitial("nosuch");
		idle();
		assertTrue(logged("not loaded cause of NO_FILL"));
		ads.showInterstitial("nosuch");
		assertTrue(logged("cause it's not in map"));
	}

	@Test
	public void destroyRemovesTheAdsAndTheOnesReplaced() throws Exception {
		MopubWrapper ads = ads(MOPUB);
		ads.loadInterstitial("menu");
		ads.loadInterstitial("menu");
		ads.loadInterstitial("pause");
		idle();
		// Three loads give two logged, because the replaced menu interstitial is destroyed before
		// its posted load runs and is then skipped.
		assertEquals(2, ShadowLog.getLogsForTag("MOPUB").stream().filter(item -> item.msg.endsWith(" loaded")).count());
		ads.destroyInterstitial("menu");
		// Destroying a location that is already gone must not throw.
		ads.destroyInterstitial("menu");
		idle();
		ads.showInterstitial("menu");
		assertTrue(logged("id = menu-phone-ad-unit cause it's not in map"));
		// onDestroy forwarded through TelvinixTools must also remove pause's ad.
		activity.getTelvinixTools().onDestroy();
		idle();
		ads.showInterstitial("pause");
		assertTrue(logged("id = pause-phone-ad-unit cause it's not in map"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletUsesTabletAdUnits() throws Exception {
		MopubWrapper ads = ads(MOPUB);
		ads.loadInterstitial("menu");
		idle();
		ads.showInterstitial("menu");
		assertEquals("menu-tablet-ad-unit", shadowOf(shown()).getTitle());
	}

	@Test
	public void cloudLoadReplacesSavesThatHaveACloudCopy() throws Exception {
		File saves = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saves");
		// The cloud dir sits beside saves and holds only a.sav. Its URI ends in a slash, so
		// TelvinixTools can append file names directly.
		File cloud = write(new File(saves.getParent(), "cloud/a.sav"), "cloud").getParentFile();
		write(new File(saves, "a.sav"), "local");
		write(new File(saves, "b.sav"), "local");
		ads(MOPUB + "<cloud url='" + cloud.toURI() + "'/>");
		// a.sav has a cloud copy and is replaced, while b.sav has none and stays local.
		assertEquals("cloud", read(new File(saves, "a.sav")));
		assertEquals("local", read(new File(saves, "b.sav")));
		assertNotNull(view(activity));

		// An unreadable cloud url makes the cloud load fail, and the activity then finishes.
		assertTrue(start("<game>" + MOPUB + "<cloud url='nosuch:'/></game>").isFinishing());
	}

	@Test
	public void unknownWrapperIsLeftOut() throws Exception {
		// The unknown class is logged and skipped, and the MopubWrapper after it still loads.
		assertNotNull(ads("<wrapper class='com.telvinix.Nothing'/>" + MOPUB));
		assertNotNull(view(activity));
	}
}
