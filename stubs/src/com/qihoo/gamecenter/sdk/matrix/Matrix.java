/*
 * Stand-in for the Qihoo 360 game SDK's entry point (com.qihoo.gamecenter.sdk.matrix.Matrix), a sign-in
 * and payment service that can't be had here. Login (function_code 257) signs in one local user and hands
 * back an access token that getUserId resolves to that user (the game's server asks it); logout (265)
 * ends the session; pay (1025) always answers unpaid (error_code -1, the user left the payment).
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Matrix {
	private static final String TAG = "Matrix";
	private static final Map<String, String> users = new HashMap<String, String>();
	private static String userId;
	private static boolean initialized;

	public static void init(Activity activity) {
		if (userId == null) {
			userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
		}
		initialized = true;
		Log.i(TAG, "init");
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		int function = intent.getIntExtra("function_code", 0);
		Log.i(TAG, "execute " + function);
		if (!initialized) {
			callback.onFinished("{\"errno\":-1,\"errmsg\":\"not initialized\"}");
		}
		else if (function == 257) {
			String token = UUID.randomUUID().toString();
			users.put(token, userId);
			callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
		}
		else if (function == 265) {
			users.clear();
			callback.onFinished("{\"errno\":0}");
		}
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		Log.i(TAG, "invokeActivity " + intent.getIntExtra("function_code", 0) + " amount=" + intent.getStringExtra("amount"));
		callback.onFinished("{\"error_code\":-1,\"error_msg\":\"unpaid\"}");
	}

	/** The user that an access token was issued to, or null. */
	public static String getUserId(String accessToken) {
		return users.get(accessToken);
	}

	public static String getAppKey(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? "" : metaData.getString("QHOPENSDK_APPKEY", "");
		}
		catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
