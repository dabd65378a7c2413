package jp.valdefen.config;

import android.content.Context;
import android.content.SharedPreferences;

/** インストール時の情報(リファラ)を保持する設定 */
public class Config {
	private static final String PREFS_NAME = "jp.valdefen.config";
	private static final String KEY_REFERRER = "referrer_at_installed";
	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getReferrerAtInstalled() {
		return prefs.getString(KEY_REFERRER, "");
	}

	public void setReferrerAtInstalled(String referrer) {
		prefs.edit().putString(KEY_REFERRER, referrer).commit();
	}
}
