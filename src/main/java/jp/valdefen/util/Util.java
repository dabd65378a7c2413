package jp.valdefen.util;

import android.util.Log;

/** ログ出力ユーティリティ */
public class Util {
	private static final String TAG = "wcat";

	public static void dLog(String tag, String message) {
		Log.d(tag == null ? TAG : tag, String.valueOf(message));
	}

	public static void eLog(String tag, String message) {
		Log.e(tag == null ? TAG : tag, String.valueOf(message));
	}
}
