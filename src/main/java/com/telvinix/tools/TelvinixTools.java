/*
 * init parses game.xml from the activity's external files dir, keeps the cloud element's url and
 * builds each wrapper element's class by reflection. Each wrapper then gets init with its own XML
 * element and then load, and only wrappers whose construction and both calls succeed are kept. The
 * activity's lifecycle calls are forwarded to the kept wrappers in document order, and
 * onBackPressed stops at the first wrapper that consumes back. cloudLoad copies each registered
 * save from the cloud url on a new thread, then posts the outcome to the CloudCallback on the main
 * thread.
 */
package com.telvinix.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvinix.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates the wrappers that game.xml names, hands them the activity's events and loads the cloud
 * saves.
 */
public class TelvinixTools {

	private static final String TAG = "TelvinixTools";

	private final IGameActivity mActivity;

	private final ArrayList<TelvinixWrapper> mWrappers = new ArrayList<TelvinixWrapper>();

	/**
	 * Full paths of local save files; cloudLoad fetches each one by its file name under mCloudUrl,
	 * and the list is empty until initCloudSaves.
	 */
	private ArrayList<String> mCloudFiles = new ArrayList<String>();

	/**
	 * Stays null without a cloud element; cloudLoad then copies nothing and still reports success.
	 */
	private String mCloudUrl;

	private CloudCallback mCloudCallback;

	public TelvinixTools(IGameActivity activity) {
		mActivity = activity;
	}

	public void init() {
		NodeList nodes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations refused, a game.xml that has one fails to parse and ends
			// in the catch below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			nodes = factory.newDocumentBuilder()
					.parse(new File(mActivity.getActivity().getExternalFilesDir(null), "game.xml"))
					.getDocumentElement().getChildNodes();
		} catch (Exception e) {
			// A missing or malformed game.xml leaves no wrappers and no cloud url, so every
			// forwarding method below then does nothing.
			Log.e(TAG, "game.xml not read", e);
			return;
		}

		// The children include whitespace text nodes. Only elements named cloud or wrapper are
		// acted on, and a later cloud element replaces an earlier one's url.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("cloud")) {
				mCloudUrl = ((Element) node).getAttribute("url");
			} else if (node.getNodeName().equals("wrapper")) {
				String name = ((Element) node).getAttribute("class");
				try {
					// The named class must extend TelvinixWrapper and have a public
					// (IGameActivity, TelvinixTools) constructor. Otherwise the exception is
					// logged and that wrapper is skipped while the loop goes on.
					TelvinixWrapper wrapper = Class.forName(name).asSubclass(TelvinixWrapper.class)
							.getConstructor(IGameActivity.class, TelvinixTools.class)
							.newInstance(mActivity, this);
					wrapper.init(node);
					wrapper.load();
					// A wrapper is added only after init and load succeed, so one that throws
					// never gets lifecycle calls.
					mWrappers.add(wrapper);
				} catch (Exception e) {
					Log.e(TAG, "wrapper " + name + " not loaded", e);
				}
			}
		}
	}

	/**
	 * Gives the first kept wrapper that is an instance of type (subclasses match too), or null
	 * when none is.
	 */
	public <T extends TelvinixWrapper> T getWrapper(Class<T> type) {
		for (TelvinixWrapper wrapper : mWrappers) {
			if (type.isInstance(wrapper)) {
				return type.cast(wrapper);
			}
		}
		return null;
	}

	public void initCloudSaves(ArrayList<String> files) {
		// The caller's list is stored, not copied, so the caller's later changes to it reach the
		// next cloudLoad.
		mCloudFiles = files;
	}

	public void setCloudCallback(CloudCallback callback) {
		mCloudCallback = callback;
	}

	public void cloudLoad() {
		new Thread(new Runnable() {
			public void run() {
				boolean loaded = true;
				if (mCloudUrl != null) {
					for (String path : mCloudFiles) {
						File file = new File(path);
						try {
							// The url and the name are joined with no separator. For example, url
							// file:/x/cloud/ and path /data/saves/a.sav fetch file:/x/cloud/a.sav,
							// so the url needs its trailing slash.
							Utils.copyUrlToFile(mCloudUrl + file.getName(), file);
						} catch (FileNotFoundException e) {
							// No cloud copy: the local save stays.
						} catch (IOException e) {
							Log.e(TAG, "cloud load failed", e);
							loaded = false;
							// The first I/O error other than a missing cloud copy stops the loop:
							// later files are not fetched, and files already copied stay replaced.
							break;
						}
					}
				}

				final boolean successful = loaded;
				// setCloudCallback must have been called before this runs on the main thread,
				// since mCloudCallback is used without a null check.
				mActivity.getCallback().postToMainThread(new Runnable() {
					public void run() {
						if (successful) {
							mCloudCallback.cloudLoadSuccessful();
						} else {
							mCloudCallback.cloudLoadFailed();
						}
					}
				});
			}
		}).start();
	}

	public void onCreate(Bundle savedInstanceState) {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onCreate(savedInstanceState);
	}

	public void onStart() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onStart();
	}

	public void onResume() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onResume();
	}

	public void onPause() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onPause();
	}

	public void onStop() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onStop();
	}

	public void onDestroy() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onDestroy();
	}

	public void OnNewIntent(Intent intent) {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onNewIntent(intent);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onActivityResult(requestCode, resultCode, data);
	}

	public void onGameStarted() {
		for (TelvinixWrapper wrapper : mWrappers) wrapper.onGameStarted();
	}

	/**
	 * Returns true as soon as one wrapper consumes back, and the wrappers after it are not asked.
	 */
	public boolean onBackPressed() {
		for (TelvinixWrapper wrapper : mWrappers) {
			if (wrapper.onBackPressed()) {
				return true;
			}
		}
		return false;
	}
}
