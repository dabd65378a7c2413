package jp.valdefen.wcat;

import android.content.Context;
import android.content.SharedPreferences;

/** ゲームサーバの接続先と、通信処理をまたいで使う値の保持 */
public class NetworkHelper {
	private static final String PREFS_NAME = "jp.valdefen.wcat.network";
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** ゲームサーバのホスト。システムプロパティ valdefen.server があればそれを使う */
	public static String getHost() {
		return System.getProperty("valdefen.server", KumaApiHelper.URL_MAIN);
	}

	public static void setSharedString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getSharedString(String key) {
		return getPreferences().getString(key, "");
	}

	private static SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
