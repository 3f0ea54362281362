/*
 * Writes a message to the Android log at info level, under the fixed tag ReportPolicy.
 */
package com.torrono.analytics;

import android.util.Log;

public class ReportPolicy {

	public static void log(String msg) {
		Log.i("ReportPolicy", msg);
	}
}
