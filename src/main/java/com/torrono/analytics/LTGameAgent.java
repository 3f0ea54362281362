/*
 * Writes a message to the Android log at info level, under the tag the caller passes.
 */
package com.torrono.analytics;

import android.util.Log;

public class LTGameAgent {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
