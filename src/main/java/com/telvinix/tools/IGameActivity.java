/*
 * Gives TelvinixTools and its wrappers the activity and its thread-posting callback.
 */
package com.telvinix.tools;

import android.app.Activity;

import com.telvinix.PostCallback;

public interface IGameActivity {
	PostCallback getCallback();

	Activity getActivity();
}
