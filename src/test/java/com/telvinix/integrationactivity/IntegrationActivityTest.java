/*
 * Robolectric tests of the game activity: its window pixel format, immersive flags after lifecycle
 * changes, and runnables posted to the game thread.
 */
package com.telvinix.integrationactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class IntegrationActivityTest extends Game {

	/**
	 * Disabling the download lets the game start without fetching files.
	 */
	static final String XML = "<game><download enabled='false'/></game>";

	@Test
	public void startsTheGameWithItsColourDepth() throws Exception {
		IntegrationActivity activity = start(XML);
		assertNotNull(view(activity));
		assertEquals(PixelFormat.RGB_565, activity.getWindow().getAttributes().format);

		// With the build reporting a Kindle Fire, a fresh start must pick RGB_888 instead of
		// RGB_565.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("Kindle Fire");
		assertEquals(PixelFormat.RGB_888, start(XML).getWindow().getAttributes().format);
	}

	@Test
	public void immersiveFlagsReachTheGameView() throws Exception {
		View view = view(start(XML));
		view.setSystemUiVisibility(0);
		// After the flags were cleared to 0, going through stop and restart must set them on the
		// view again.
		controller.pause().stop().restart().start();
		assertNotEquals(0, view.getSystemUiVisibility());

		// Lets the delayed calls so far run out, with no listener to start more, then looks for
		// the one of the resume.
		view.setOnSystemUiVisibilityChangeListener(null);
		Thread.sleep(5300);
		idle();
		view.setSystemUiVisibility(0);
		controller.resume();
		Thread.sleep(5300);
		idle();
		assertNotEquals(0, view.getSystemUiVisibility());
	}

	@Test
	public void postToGameThreadDropsRunnablesBeforeTheGameStarted() throws Exception {
		final Looper[] ran = new Looper[1];
		Runnable r = () -> ran[0] = Looper.myLooper();
		// The first activity finishes for lack of a download element, so its runnable must be
		// dropped; only the second activity's game thread can set ran.
		start("<game/>").postToGameThread(r);
		start(XML).postToGameThread(r);
		Thread.sleep(100);
		assertNotNull(ran[0]);
		// The runnable must have run within 100 ms on a looper other than the main one.
		assertNotEquals(Looper.getMainLooper(), ran[0]);
	}
}
