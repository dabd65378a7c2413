package jp.valdefen.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.valdefen.util.Util;

/** ストアの INSTALL_REFERRER を受け取り、インストール時のリファラとして保存する */
public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Util.dLog("ReferrerReceiver", "referrer=" + referrer);
		if (referrer != null) {
			new Config(context).setReferrerAtInstalled(referrer);
		}
	}
}
