package jp.valdefen.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.valdefen.util.Util;

/** プッシュ通知(GCM)の登録 */
public class RegistrarHelper {
	private static final String TAG = "RegistrarHelper";
	private static final String SENDER_ID = "xxxxx";

	/** 起動時に登録を要求する */
	public static void init(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", SENDER_ID);
		context.startService(intent);
		Util.dLog(TAG, "registration requested");
	}
}
