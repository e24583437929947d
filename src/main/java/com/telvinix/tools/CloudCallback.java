/*
 * Receives the outcome of cloud saves and loads, on the main thread.
 */
package com.telvinix.tools;

public interface CloudCallback {
	void cloudSaveSuccessful();

	void cloudLoadSuccessful();

	void cloudSaveFailed();

	void cloudLoadFailed();
}
