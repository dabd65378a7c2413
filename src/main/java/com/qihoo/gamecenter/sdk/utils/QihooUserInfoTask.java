package com.qihoo.gamecenter.sdk.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import jp.valdefen.wcat.QH360;

/**
 * 用 AccessToken 向游戏服务器 (QH360.APP_SERVER_URL_GET_USER) 换取用户信息
 */
public class QihooUserInfoTask {
	private volatile boolean mIsCancelled = false;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	/**
	 * 在后台线程请求，在主线程回调 listener；取不到用户或已取消时回调 null
	 */
	public void doRequest(Context context, final String accessToken, final String appKey,
			final QihooUserInfoListener listener) {
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				QihooUserInfo userInfo = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(
							new HttpGet(QH360.APP_SERVER_URL_GET_USER + accessToken + "&appkey=" + appKey));
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						userInfo = new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"),
								QihooUserInfo.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				final QihooUserInfo result = userInfo;
				handler.post(new Runnable() {
					public void run() {
						listener.onGotUserInfo(mIsCancelled || result == null || !result.isValid() ? null : result);
					}
				});
			}
		}).start();
	}

	public void doCancel() {
		mIsCancelled = true;
	}
}
