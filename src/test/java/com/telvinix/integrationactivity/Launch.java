/*
 * Runs the game from a game.xml file, by default game.xml in the working directory, then prints
 * whether the game view appeared and lists the external files and saves by name.
 */
package com.telvinix.integrationactivity;

import com.telvinix.Utils;

import java.io.File;

import org.junit.Test;

/** Starts the program: mvn -q test -Dtest=Launch -Dgame.xml=PATH. Not a test. */
public class Launch extends Game {

	@Test
	public void launch() throws Exception {
		IntegrationActivity activity = start(read(new File(System.getProperty("game.xml", "game.xml"))));
		System.out.println(view(activity) != null ? "The game started." : "The game stopped.");
		System.out.println("External files: " + Utils.getFilesInDirectory(activity.getExternalFilesDir(), false));
		System.out.println("Saves: " + Utils.getFilesInDirectory(new File(activity.getFilesDir(), "saves"), false));
	}
}
