package com.telvinix.resourcesmanager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telvinix.Utils;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Downloads the resource files that game.xml's download element lists for this device type into
 * the external files dir. The state is static: the process ends with the activity.
 */
public class ResourcesManager {

	public interface ResourceManagerCallback {
		void downloadSucessfull();

		void downloadFailed();
	}

	private static final String TAG = "ResourcesManager";

	private static Activity sActivity;

	private static Node sNode;

	private static String sDeviceType;

	private static ResourceManagerCallback sCallback;

	public static void init(Activity activity, Node node, String deviceType, ResourceManagerCallback callback) {
		sActivity = activity;
		sNode = node;
		sDeviceType = deviceType;
		sCallback = callback;
	}

	public static void checkResources() {
		new Thread(new Runnable() {
			public void run() {
				boolean downloaded = true;
				NodeList files = sNode.getChildNodes();
				for (int i = 0; i < files.getLength() && downloaded; i++) {
					if (!files.item(i).getNodeName().equals(sDeviceType)) continue;

					Element file = (Element) files.item(i);
					File target = new File(sActivity.getExternalFilesDir(null), file.getAttribute("name"));
					if (target.exists()) continue;

					try {
						Utils.copyUrlToFile(file.getAttribute("url"), target);
					} catch (IOException e) {
						Log.e(TAG, "can't download " + target, e);
						downloaded = false;
					}
				}

				final boolean successful = downloaded;
				sActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (successful) {
							sCallback.downloadSucessfull();
						} else {
							sCallback.downloadFailed();
						}
					}
				});
			}
		}).start();
	}

	public static void onNewIntent() {
		// Nothing to do: the downloader starts no other activity.
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing to do: the downloader waits for no activity result.
	}
}
