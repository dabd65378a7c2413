/*
 * Stand-in for the Qihoo 360 game SDK (a sign-in and payment service that can't be had here):
 * only what QH360 calls. See Matrix for what it answers.
 */
package com.qihoo.gamecenter.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	public static ProgressDialog show(Context context, int titleId, int messageId, DialogInterface.OnCancelListener listener) {
		return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId), true, true, listener);
	}
}
