/*
 * Starts Testin crash reporting by forwarding to TestinAgent: the instance init switches to the UI
 * thread of StartActivity.act, initializes, then calls onStart, while the static helpers call
 * TestinAgent directly.
 */
package jp.valdefen.wcat;

import android.content.Context;
import android.util.Log;

import com.testin.agent.TestinAgent;

public class TestinCrashHelperWrapper
{
	public void init(final String app_key, final String channel) {
		Log.d("TestinCrashHelperWrapper", "TestinCrashHelperWrapper => init()");

		// StartActivity.act must already be set, since both the posting and the init context use
		// it.
		StartActivity.act.runOnUiThread(new Runnable() {
			public void run() {
				TestinCrashHelperWrapper.init(StartActivity.act, app_key, channel);
				TestinCrashHelperWrapper.onStart(StartActivity.act);
			}
		});		
	}

	public static void init(Context context, String app_key) {
		// Uses the fixed channel "wcat_android" when no channel is given.
		init(context, app_key, "wcat_android");
	}
	public static void init(Context context, String app_key, String channel) {
		TestinAgent.init(context, app_key, channel);
	}

	public static void onStart(Context context) {
		TestinAgent.onStart(context);
	}

	public static void SetUserInfo(String user_id) {
		TestinAgent.setUserInfo(user_id);
	}

	public static void reportCustomizedException(int logType, String name, String stack) {
	}


}
