package com.telvinix.integrationactivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches IntegrationActivity as a device does, for Launch and the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {

	ActivityController<IntegrationActivity> controller;

	/** Writes gameXml (none when null) into the external files dir, starts the activity and waits. */
	IntegrationActivity start(String gameXml) throws Exception {
		if (gameXml != null) write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game.xml"), gameXml);
		controller = Robolectric.buildActivity(IntegrationActivity.class).setup();
		IntegrationActivity activity = controller.get();
		for (int i = 0; i < 250 && view(activity) == null && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		return activity;
	}

	/** The game view, null before the game started. */
	static View view(IntegrationActivity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), text.getBytes()).toFile();
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
