/*
 * Stand-in for the Qihoo 360 game SDK (a sign-in and payment service that can't be had here):
 * only what QH360 calls. See Matrix for what it answers.
 */
package com.qihoo.gamecenter.sdk.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/** Resolves an access token to its user (the user Matrix issued it to); an unknown token gives null. */
public class QihooUserInfoTask {
	private boolean cancelled;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey, QihooUserInfoListener listener) {
		if (cancelled) {
			return;
		}
		String userId = Matrix.getUserId(accessToken);
		QihooUserInfo info = null;
		if (userId != null) {
			info = new QihooUserInfo();
			info.setId(userId);
		}
		listener.onGotUserInfo(info);
	}

	public void doCancel() {
		cancelled = true;
	}
}
