/*
 * Tests the start-up download: each test writes a game.xml whose download element points at file
 * URLs in the app's cache dir, starts the activity, and checks which files reached the external
 * files dir.
 */
package com.telvinix.integrationactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class ResourcesManagerTest extends Game {

	/**
	 * External files dir, where downloads land and where start writes game.xml.
	 */
	File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

	/** A download element whose files come from a folder on this machine. */
	String download(String... files) throws Exception {
		File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		StringBuilder xml = new StringBuilder("<game><download>");
		// Arguments come in pairs of element name and file name, and each served file holds its
		// own name as text. For example, ("Phone", "p1") writes server/p1 containing p1 and adds a
		// Phone element with name p1 and the file URL of server/p1.
		for (int i = 0; i < files.length; i += 2) {
			write(new File(server, files[i + 1]), files[i + 1]);
			xml.append("<" + files[i] + " name='" + files[i + 1] + "' url='" + server.toURI() + files[i + 1] + "'/>");
		}
		return xml + "</download></game>";
	}

	@Test
	public void downloadsThePhoneFilesThatAreMissing() throws Exception {
		// kept exists before the start, so its Phone entry must not overwrite it.
		write(new File(files, "kept"), "local");
		assertNotNull(view(start(download("Phone", "p1", "Phone", "p2", "Tablet", "t1", "Phone", "kept"))));
		assertEquals("p1", read(new File(files, "p1")));
		assertEquals("p2", read(new File(files, "p2")));
		// Without the sw600dp qualifier the device is a phone, so Tablet entries are skipped.
		assertFalse(new File(files, "t1").exists());
		assertEquals("local", read(new File(files, "kept")));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDownloadsTheTabletFiles() throws Exception {
		assertNotNull(view(start(download("Phone", "p1", "Tablet", "t1"))));
		assertEquals("t1", read(new File(files, "t1")));
		assertFalse(new File(files, "p1").exists());
	}

	@Test
	public void unreadableUrlStopsTheGame() throws Exception {
		assertTrue(start("<game><download><Phone name='p1' url='file:/nosuch/p1'/></download></game>").isFinishing());
		// Only game.xml remains, so the failed download left neither p1 nor p1.part.
		assertEquals(1, files.list().length);
	}

	@Test
	public void downloadElementDecidesTheStart() throws Exception {
		// With no game.xml, or with no download element, the activity finishes instead of starting
		// the game.
		assertTrue(start(null).isFinishing());
		assertTrue(start("<game/>").isFinishing());
		assertNotNull(view(start(download("Phone", "p1").replace("<download>", "<download enabled='false'>"))));
		assertFalse(new File(files, "p1").exists());
	}
}
