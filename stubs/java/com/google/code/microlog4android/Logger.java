// Stand-in for microlog4android's Logger (the library is not served by any registry); written
// from this app's calls only: debug(Object), forwarded to android.util.Log.d.
package com.google.code.microlog4android;

import android.util.Log;

/**
 * Writes debug messages to logcat.
 */
public class Logger {
	private static final String TAG = "microlog";

	Logger() {
	}

	public void debug(Object message) {
		Log.d(TAG, String.valueOf(message));
	}
}
