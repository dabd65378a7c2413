/*
 * Stand-in for the Testin crash-reporting agent (com.testin.agent.TestinAgent), which can't be had here.
 * It reports nothing: it keeps what it was given and logs each call under the tag "TestinAgent".
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
	private static final String TAG = "TestinAgent";
	private static String appKey;
	private static String channel;
	private static boolean started;

	public static void init(Context context, String key, String channelLabel) {
		appKey = key;
		channel = channelLabel;
		Log.i(TAG, "init " + appKey + " " + channel);
	}

	public static void onStart(Context context) {
		started = appKey != null;
		Log.i(TAG, "onStart " + started);
	}

	public static void setUserInfo(String userId) {
		Log.i(TAG, "setUserInfo " + userId);
	}
}
