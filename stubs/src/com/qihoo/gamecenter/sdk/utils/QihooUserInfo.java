/*
 * Stand-in for the Qihoo 360 game SDK (a sign-in and payment service that can't be had here):
 * only what QH360 calls. See Matrix for what it answers.
 */
package com.qihoo.gamecenter.sdk.utils;

import android.text.TextUtils;

public class QihooUserInfo {
	private String id;

	public String getId() {
		return id;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}
}
