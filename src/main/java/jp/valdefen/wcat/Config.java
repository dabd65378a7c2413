package jp.valdefen.wcat;

import android.content.Context;
import android.content.SharedPreferences;

/** アプリ設定(画面ロックモード・広告表示・最終起動時刻)。再起動後も残るよう SharedPreferences に保存する */
public class Config {
	private static final String PREFS_NAME = "jp.valdefen.wcat.config";
	private static final String KEY_SCREEN_LOCK_MODE = "screen_lock_mode";
	private static final String KEY_ENABLE_AD_VIEW = "enable_ad_view";
	private static final String KEY_LAST_BOOT_TIME_LOCAL = "last_boot_time_local";
	private static final String KEY_LAST_BOOT_TIME_SERVER = "last_boot_time_server";
	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getScreenLockMode() {
		return prefs.getBoolean(KEY_SCREEN_LOCK_MODE, false);
	}

	public void setScreenLockMode(boolean lock) {
		prefs.edit().putBoolean(KEY_SCREEN_LOCK_MODE, lock).commit();
	}

	public boolean getEnableAdView() {
		return prefs.getBoolean(KEY_ENABLE_AD_VIEW, true);
	}

	/** @param local true ならローカル時刻, false ならサーバ時刻 */
	public String getLastBootTime(boolean local) {
		return prefs.getString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, "");
	}

	public void setLastBootTime(boolean local, String time) {
		prefs.edit().putString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, time).commit();
	}
}
