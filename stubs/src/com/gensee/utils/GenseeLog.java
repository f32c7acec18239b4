/*
 * Stand-in for the log of the vendor's live-lesson SDK, which no registry serves: android.util.Log.
 */
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
