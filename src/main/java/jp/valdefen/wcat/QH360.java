/*
 * Connects a game to the 360 Matrix SDK for login, account switching and payment, and reports each
 * outcome back through ExternallCall using callback names stored by init. init should run first,
 * because it stores those names, builds the user-check URL and starts Matrix on the UI thread.
 * Login runs QH360Login, then doSdkLogin, then mLoginCallback, then getUserInfo, and ends in
 * setmUserInfo, which stores the user and notifies the game. Payment runs QH360Dopay, then
 * doSdkPay, then getPayIntent, then mPayCallback. The static token flags set by the pay callback
 * can block later payments until the next login resets them.
 */
package jp.valdefen.wcat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garlenia.wcat.qh360.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.payment.QihooPayInfo;
import com.qihoo.gamecenter.sdk.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.utils.QihooUserInfoTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QH360 extends BaseSdkOperator {

	private static final String TAG = "QH360";

	// 360支付接口返回 access_token 无效
	protected static boolean isAccessTokenValid = true;
	// 360支付接口返回 QT 无效
	protected static boolean isQTValid = true;

	// 校验用户的服务器地址，在 init 中设置
	public static String APP_SERVER_URL_GET_USER = "";
	/**
	 * The suffix is joined straight onto userHost in init, so userHost must already end with
	 * whatever separator the server path needs.
	 */
	private static final String APP_SERVER_URL_GET_USER_URL = "payment/auth360?access_token=";

	// 回调名
	private String mLoginCb = "";
	/**
	 * Callback names are empty until init runs, so the game gets no usable callback name before
	 * then.
	 */
	private String mLogoutCb = "";
	private String mPayCb = "";

	/**
	 * 登录后的用户信息
	 */
	private QihooUserInfo mQihooUserInfo = null;
	/**
	 * Holds the token from the last successful login; getUserInfo reads this field, not its
	 * argument.
	 */
	private String mAccessToken = "";

	public void init(String gameObject, String loginCb, String logoutCb, String payCb, String userHost) {
		this.sdkInit(gameObject, userHost, "");

		mLoginCb = loginCb;
		mLogoutCb = logoutCb;
		mPayCb = payCb;

		// APP_SERVER_URL_GET_USER is static, so each init call overwrites the value for every
		// instance.
		APP_SERVER_URL_GET_USER = userHost + APP_SERVER_URL_GET_USER_URL;
		// SDK 初始化(UI线程执行)
		mCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Matrix.init is posted to the UI thread, so it can still be pending when init
				// returns.
				Matrix.init(mCurActivity);
			}
		});
	}

	/**
	 * 封装一下平台登陆接口
	 */
	public void QH360Login() {
		mCurActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The false argument asks for portrait; getLoginIntent puts it under
				// "screen_orientation".
				doSdkLogin(false);
			}
		});
	}

	/**
	 * 封装一下平台转换用户接口
	 */
	public void QH360SwitchAccount() {
		mCurActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Passes the current user so that checkLoginInfo can reject the switch with a
				// toast when nobody is logged in.
				doSdkLogout(mQihooUserInfo);
			}
		});
	}

	/**
	 * 调用游戏的支付功能
	 */
	public void QH360Dopay(String paramStr) {
		final QihooPayInfo payInfo = new QihooPayInfo();
		String qihooUserId = null;
		if (null != mQihooUserInfo) {
			qihooUserId = mQihooUserInfo.getId();
		}
		// The id stays null when nobody is logged in; doSdkPay later refuses the order because
		// checkLoginInfo fails.
		payInfo.setQihooUserId(qihooUserId);
		payInfo.setAppName(mCurActivity.getString(R.string.app_name));

		// 游戏设定的货币和人民币的兑换比例
		payInfo.setExchangeRate("1");

		// 订单信息从传入的 json 中读取，金额乘以100
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(paramStr);
			// The JSON amount must be an integer string and is scaled by 100, so "6" becomes
			// "600".
			payInfo.setMoneyAmount(String.valueOf(Integer.parseInt(jsonObj
					.getString("amount")) * 100));
			// 设置订单号
			payInfo.setAppOrderId(jsonObj.getString("app_order_id"));
			// 设置商品ID和名称
			payInfo.setProductId(jsonObj.getString("product_id"));
			payInfo.setProductName(jsonObj.getString("product_name"));

			payInfo.setAppUserId(jsonObj.getString("app_user_id"));
			payInfo.setAppUserName(jsonObj.getString("app_user_name"));
			// 自定义字段
			payInfo.setAppExt1(jsonObj.getString("app_ext_1"));

			// 服务器通知URI
			payInfo.setNotifyUri(jsonObj.getString("notify_uri"));
		} catch (JSONException e) {
			// If a key is missing, fields read before it stay set, fields after it stay unset, and
			// the pay request is still posted below.
			e.printStackTrace();
		}

		// 调用支付(UI线程执行)
		mCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mQihooUserInfo is read when the runnable executes on the UI thread, not when
				// QH360Dopay was called.
				doSdkPay(mQihooUserInfo, payInfo, false);
			}
		});
	}

	protected void doSdkLogin(boolean isLandScape) {
		Intent intent = getLoginIntent(isLandScape);
		Matrix.execute(mCurActivity, intent, mLoginCallback);
	}

	protected void doSdkLogout(QihooUserInfo usrInfo) {
		if (this.checkLoginInfo(usrInfo)) {
			Intent intent = getLogoutIntent();
			Matrix.execute(mCurActivity, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					// The game is notified and the stored user cleared whatever data the SDK
					// returns.
					ExternallCall(mLogoutCb);
					mQihooUserInfo = null;
				}
			});
		}
	}

	/**
	 * 登录的回调接口，解析返回值得到 AccessToken，再换取用户信息
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {

			// 判定是否是用户取消登录了
			if (isCancelLogin(data)) {
				// A cancelled login returns early, before mQihooUserInfo is cleared, so the user
				// from an earlier login stays in place.
				return;
			}

			// 初始化 token
			mQihooUserInfo = null;
			Log.d(TAG, "mLoginCallback, data received");
			// 解析返回值，得到AccessToken
			mAccessToken = parseAccessTokenFromLoginResult(data);
			Log.d(TAG, "mLoginCb is " + mLoginCb);
			// 执行到这里才是真正执行了登录操作并获取到了 token
			if (!TextUtils.isEmpty(mAccessToken)) {
				// A non-empty token starts the user-info request; its listener, not this method,
				// finishes the login.
				getUserInfo(mQihooUserInfo);
			} else {
				Toast.makeText(mCurActivity,
						mCurActivity.getString(R.string.loginFail),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 支付的回调接口
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// An empty result is dropped silently, so the game's pay callback is not called.
			if (!TextUtils.isEmpty(data)) {
				int errorCode = 0;
				boolean isCallbackParseOk = false;
				try {
					JSONObject jsonRes = new JSONObject(data);
					// error_code 状态码：
					// 0 支付成功，
					// -1 支付取消，
					// -2 支付失败，
					// 4010201 access_token 失效，
					// 4009911 QT 失效
					errorCode = jsonRes.optInt("error_code");
					isCallbackParseOk = true;

					// Codes 0, 1, -1 and -2 mark both flags valid. The two token-failure codes
					// each clear one flag, which blocks doSdkPay until getUserInfo resets it. Any
					// other code leaves both flags unchanged.
					switch (errorCode) {
					case 0:
						isQTValid = true;
						isAccessTokenValid = true;
						break;
					case 1:
						isQTValid = true;
						isAccessTokenValid = true;
						break;
					case -1:
						// 支付取消
						isQTValid = true;
						isAccessTokenValid = true;
						break;
					case -2:
						// 支付失败
						isQTValid = true;
						isAccessTokenValid = true;
						break;
					case 4009911:
						isQTValid = false;
						Toast.makeText(mCurActivity, R.string.qt_invalid,
								Toast.LENGTH_SHORT).show();
						break;
					case 4010201:
						isAccessTokenValid = false;
						Toast.makeText(mCurActivity, R.string.access_token_invalid,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}

					Log.e(TAG, "360PayErrorCode->" + errorCode);

					JSONObject result = new JSONObject();
					result.put("payresult", errorCode);
					// Every code that parses is forwarded, including unknown ones, as
					// {"payresult": code}.
					ExternallCall(mPayCb, result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The format-error toast appears only when building or reading the JSON threw
				// before isCallbackParseOk was set.
				if (!isCallbackParseOk) {
					Toast.makeText(mCurActivity, mCurActivity.getString(R.string.data_format_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private Intent getLoginIntent(boolean isLandScape) {
		// Intent 接收 activity 的参数
		Intent intent = new Intent(mCurActivity, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		// 登录功能的 code
		intent.putExtra("function_code", 257);
		// Passing false skips the real-name check during login.
		intent.putExtra("need_activation_code", false); // 是否需要验证实名认证信息
		return intent;
	}

	private Intent getLogoutIntent() {
		// Unlike the login and pay intents, this one names no target component; Matrix.execute
		// gets only the function code.
		Intent intent = new Intent();
		// 登出功能的 code
		intent.putExtra("function_code", 265);
		return intent;
	}

	private boolean checkLoginInfo(QihooUserInfo usrInfo) {
		boolean ret = true;

		// Both a null user and one whose isValid is false count as not logged in.
		if (usrInfo == null || !usrInfo.isValid()) {
			ret = false;
			Toast.makeText(mCurActivity, "需要登录才能执行此操作", Toast.LENGTH_SHORT).show();
		}
		return ret;
	}

	private boolean isCancelLogin(String data) {
		try {
			final JSONObject jsonRes = new JSONObject(data);
			// errno 为 -1 (或缺失) 视为登录取消
			int loginState = jsonRes.optInt("errno", -1);
			if (-1 == loginState) {
				Toast.makeText(mCurActivity,
						R.string.loginFail,
						Toast.LENGTH_LONG).show();
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		// Unparsable data is not treated as a cancel, so the login callback goes on and the token
		// parse yields null.
		return false;
	}

	/**
	 * 从SDK登录回调里解析出 AccessToken
	 */
	private String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			JSONObject json = new JSONObject(loginRes);
			JSONObject data = json.getJSONObject("data");
			// Returns null when "data" or "access_token" is missing, which the login callback
			// treats as a failed login.
			accessToken = data.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * 发起请求换取用户信息
	 */
	private void getUserInfo(QihooUserInfo info) {
		// A fresh login clears any token failure recorded by mPayCallback, so payments are allowed
		// again.
		isAccessTokenValid = true;
		isQTValid = true;
		final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
		final ProgressDialog progress =
				ProgressUtil.show(mCurActivity,
						R.string.get_user_title,
						R.string.get_user_message,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the progress dialog also cancels the pending
								// user-info request.
								if (mUserInfoTask != null) {
									mUserInfoTask.doCancel();
								}
							}
						});
		mUserInfoTask.doRequest(mCurActivity,
				mAccessToken,
				Matrix.getAppKey(mCurActivity // 获取 AppKey
				),
				new QihooUserInfoListener() {
					@Override
					public void onGotUserInfo(QihooUserInfo userInfo) {
						// The dialog is closed on every result, whether the lookup worked or not.
						progress.dismiss();
						if (userInfo != null && userInfo.isValid()) {
								// Only a valid user reaches the game's login callback; a failed
								// lookup only shows a toast.
								setmUserInfo(userInfo);
								// 获取用户信息成功,这里只是提示
								Toast.makeText(mCurActivity, mCurActivity.getString(R.string.loginSucess), Toast.LENGTH_LONG)
										.show();
						} else {
							// 获取用户信息失败
							Toast.makeText(mCurActivity, mCurActivity.getString(R.string.loginFail), Toast.LENGTH_LONG)
							.show();
						}
					}
				});
	}

	/**
	 * Stores the user and sends {"errorCode":0,"qh360UserID":id} to the login callback.
	 */
	public void setmUserInfo(QihooUserInfo mUserInfo){
		mQihooUserInfo = mUserInfo;
		JSONObject newJs;
		try {
			newJs = new JSONObject();
			newJs.put("errorCode", 0);
			newJs.put("qh360UserID", mQihooUserInfo.getId());
			System.out.println(newJs.toString());
			ExternallCall(mLoginCb, newJs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用360SDK的支付接口
	 */
	protected void doSdkPay(QihooUserInfo usrinfo,
							QihooPayInfo payInfo,
							boolean isLandScape) {

		// Checks run in this order: logged in, then access token, then QT. Each failure shows its
		// own toast and stops the payment.
		if (checkLoginInfo(usrinfo)) {
			if (!isAccessTokenValid) {
				Toast.makeText(mCurActivity, R.string.access_token_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!isQTValid) {
				Toast.makeText(mCurActivity, R.string.qt_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 将 payInfo 放到 intent 中
			Intent intent = getPayIntent(isLandScape, payInfo);
			// 设置调用函数功能的 code, 这里是支付功能
			intent.putExtra("function_code", 1025);
			// 开始支付
			Matrix.invokeActivity(mCurActivity, intent, mPayCallback); // 调用SDK支付
		}
	}

	/**
	 * Copies every QihooPayInfo field into a Bundle under the key names the SDK reads, together
	 * with the pay function code.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("screen_orientation", isLandScape);
		mBundle.putString("qihoo_user_id", pay.getQihooUserId());
		mBundle.putString("amount", pay.getMoneyAmount());
		mBundle.putString("rate", pay.getExchangeRate());
		mBundle.putString("product_name", pay.getProductName());
		mBundle.putString("product_id", pay.getProductId());
		mBundle.putString("notify_uri", pay.getNotifyUri());
		mBundle.putString("app_name", pay.getAppName());
		mBundle.putString("app_user_name", pay.getAppUserName());
		mBundle.putString("app_user_id", pay.getAppUserId());
		mBundle.putString("app_ext_1", pay.getAppExt1());
		mBundle.putString("app_order_id", pay.getAppOrderId());
		// 调用支付功能，这里是支付功能的 code
		mBundle.putInt("function_code", 1025);
		Intent intent = new Intent(mCurActivity, ContainerActivity.class);
		intent.putExtras(mBundle);
		return intent;
	}

}
