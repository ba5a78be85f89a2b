// Stand-in for the analytics service, which can't be had here: events go to the Android log.
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsLogger {
	private static final String TAG = "AnalyticsLogger";

	public AnalyticsLogger(Context context) {
	}

	public void logEvent(String event) {
		Log.i(TAG, event);
	}

	public void logEvent(String event, String parameter, String value) {
		Log.i(TAG, event + " " + parameter + "=" + value);
	}
}
