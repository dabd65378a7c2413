/*
 * Provides the base platform-SDK adapter: lifecycle hooks that do nothing, a quit that falls back
 * to AppHelper.quit, helpers that post messages to a Unity object, and a parser for pay-request
 * JSON. sdkInit stores the target object name and must run before ExternallCall, which calls
 * UnitySendMessage on the UI thread of mCurActivity. The static mOperator holds the operator
 * instance that AppHelper.quit consults together with SelfQuit, and subclasses override the hooks
 * they need.
 */
package jp.valdefen.wcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSdkOperator {
	
	final public String LOG_TAG = "[SDK Operator]";
	/**
	 * Copied from StartActivity.act once, when this class is initialized; later changes to
	 * StartActivity.act do not reach it. If it is null, ExternallCall fails, and the two-argument
	 * form only catches and prints the NullPointerException.
	 */
	public static Activity mCurActivity = StartActivity.act;
	/**
	 * When this is true and mOperator is set, AppHelper.quit hands quitting to mOperator.quit()
	 * instead of showing its dialog.
	 */
	public static Boolean SelfQuit = false;
	public static Boolean ActivityResult = false;
	public static Boolean NewIntent = false;

	protected String mGameObject = ""; 	//监听该消息的unity对象名称
	protected String mCallBack = ""; 		//监听该消息的的处理函数名称
	protected String mHost = "";
	
	/**
	 * The ordinals are sent as cbType (LOGIN 0, LOGOUT 1, PAY 2), so reordering the constants
	 * changes the values the receiver sees.
	 */
	public enum OperatorType
    {
        LOGIN,
        LOGOUT,
        PAY
    }
	
	public static BaseSdkOperator mOperator = null;
	
	/**
	 * Until this runs, mGameObject is empty and ExternallCall addresses its messages to an empty
	 * object name.
	 */
	public void sdkInit(String gameObject, String host, String callback){
		mGameObject = gameObject;
		mHost = host;
		mCallBack = callback;
	}
	
	public void ExternallCall(final String funcName) {
		ExternallCall(funcName, "");
	}
	
	public void ExternallCall(final String funcName, final String param) {
		try {
			// Only the posting is inside the try. An exception thrown later inside run() on the UI
			// thread is not caught here.
			mCurActivity.runOnUiThread(new Runnable() {
						public void run() {
							UnityPlayer.UnitySendMessage(mGameObject, funcName, param);
						}
				   });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ExternallCall(final String funcName, final OperatorType type, final JSONObject json){
		mCurActivity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					// cbType is added to the caller's own JSONObject later, on the UI thread, so
					// the caller should not change that object until the message is sent.
					json.put("cbType", type.ordinal());
					Log.d("HWSDK", "ExternallCall:" + funcName + " | " + json.toString());
					UnityPlayer.UnitySendMessage(mGameObject, funcName, json.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	public void quit(){
		AppHelper.quit();
	}

	public void onCreate(){}
	public void onDestroy(){}
	public void onResume(){}
	public void onPause(){}
	public void onStop(){}
	public void attachBaseContext(Context context){}
	public void onActivityResult(int requestCode, int resultCode, Intent data){}
	public void onNewIntent(Intent intent){}
	public void onConfigurationChanged(Configuration newConfig){}
	public void onSaveInstanceState(Bundle outState){}
	
	/**
	 * Inner, non-static class, so each PayItem belongs to an operator instance; ParseItem creates
	 * them.
	 */
	public class PayItem
	{
		String productName;
		String productDesc;
		String notifyUrl;
		String orderId;
		int price;
	}
	
	/**
	 * Returns null on malformed JSON or on an amount that is missing or not an integer, because
	 * parseInt("") throws. Other missing keys become "": for example, {"amount":"120"} yields
	 * price 120 and an empty orderId.
	 */
	public PayItem ParseItem(String extras){
		PayItem item = new PayItem();
		try
		{
			JSONObject json = new JSONObject(extras);
			item.orderId = TryToParse(json, "app_order_id");
			item.productName = TryToParse(json, "product_name");
			item.productDesc = TryToParse(json, "product_desc");
			item.notifyUrl = TryToParse(json, "notify_uri");
			item.price = Integer.parseInt( TryToParse(json, "amount") );
		}catch(Exception e){
			return null;
		}
		
		return item;
	}
	
	public String TryToParse(JSONObject json, String key) throws JSONException{
		String str = "";
		// An absent key yields "" instead of the JSONException that getString would raise.
		if(json.has(key)) str = json.getString(key);
		return str;
	}
}
