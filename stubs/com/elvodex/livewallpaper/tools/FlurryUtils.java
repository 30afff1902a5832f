// Stand-in for the maker's analytics wrapper (com.elvodex.livewallpaper.tools): analytics is a
// service that is not rebuilt. It writes each call to the Android log and sends nothing anywhere.
package com.elvodex.livewallpaper.tools;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryUtils {
	public static final String TAG = "FlurryUtils";

	public static void onStartSession(Context context) {
		Log.i(TAG, "start session");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event " + event + " " + params);
	}
}
