/*
 * Base for the tools game.xml lists. TelvinixTools builds one through the two-argument
 * constructor, calls init with its XML element and then load, and afterwards forwards activity
 * events to the empty hooks below.
 */
package com.telvinix.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.TelvinixException;

import org.w3c.dom.Node;

/**
 * A tool that game.xml names; TelvinixTools creates it and hands it the activity's events.
 */
public abstract class TelvinixWrapper {

	private final IGameActivity mActivity;

	/**
	 * The tools argument is not stored here.
	 */
	public TelvinixWrapper(IGameActivity activity, TelvinixTools tools) {
		mActivity = activity;
	}

	public abstract void init(Node node) throws TelvinixException;

	public abstract void load() throws TelvinixException;

	protected IGameActivity getGameActivity() {
		return mActivity;
	}

	protected String getStringResource(String name) {
		Activity activity = mActivity.getActivity();
		int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
		// getIdentifier gives 0 when no string resource has that name, and that case returns null.
		return id == 0 ? null : activity.getString(id);
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onStart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onGameStarted() {}

	/**
	 * Return true to consume back, which finishes the search in TelvinixTools.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
