package jp.valdefen.wcat;

import android.app.Application;

import jp.valdefen.config.Config;

/** アプリケーションクラス。インストール時の設定を保持する */
public class ValdefenApplication extends Application {
	private Config config;

	@Override
	public void onCreate() {
		super.onCreate();
		config = new Config(this);
	}

	public Config getConfig() {
		return config;
	}
}
