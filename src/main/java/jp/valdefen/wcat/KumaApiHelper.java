/*
 * Runs an invite-code flow against an HTTP API and reports the results to a Unity game object.
 * init must run first, because every other method reads the stored activity; it also picks the
 * endpoint, which the valdefen.server system property can override. Each server call builds form
 * parameters holding the app id and a device-derived user key from getUniqueId. It posts them
 * through RequestBase and parses the JSON reply with Gson into one of the small inner classes. The
 * own invite code, the already-invited flag and the last seen reward count persist in the default
 * SharedPreferences, and dialogs are posted to the UI thread so the network work can run on a
 * background thread.
 */
package jp.valdefen.wcat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.valdefen.util.Crypto;
import jp.valdefen.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
 * クマApiコネクター
 */
public class KumaApiHelper {
	
	public static final String TAG = "KumaApiHelper";
	public static final String APP_ID = "5";
	public static final String URL_MAIN = "xxxxx";
	
	public static final String SETTING_KEY_INVITE_CODE = "KUMA_API_INVITE_CODE";
	public static final String SETTING_KEY_INVITE_USED = "KUMA_API_INVITE_USED";
	public static final String SETTING_KEY_INVITE_LIMIT = "KUMA_API_INVITE_LIMIT";
	public static final String SETTING_KEY_INVITE_COUNT = "KUMA_API_INVITE_COUNT";
	
	public static final String SETTING_KEY_INVITE_ALREADY = "KUMA_API_INVITED_ALREADY";
	
	public static final String UNITY_GAME_OBJECT = "Menu_Friend";
	public static final String UNITY_METHOD_INVITATION = "GetInvitationCode";
	/**
	 * Holds the last invite code loaded or created. The mail button in the create dialog reads
	 * this field, not that dialog's parameter, so callers set it before showing the dialog.
	 */
	private static String mInviteCode;
	private static String mEndpointURL;
	/**
	 * Set only by init; until then every method that touches the activity throws a
	 * NullPointerException.
	 */
	private static StartActivity activity;
	
	
	public static void init(StartActivity mActivity) {
		if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			mEndpointURL = URL_MAIN;
		} else {
			mEndpointURL = URL_MAIN;
		}
		// A JVM system property, when present, replaces the endpoint chosen above; otherwise the
		// constant stays.
		mEndpointURL = System.getProperty("valdefen.server", mEndpointURL);
		activity = mActivity;
	}
	
	
	/*
	 * 招待コード作成（オーナーフラ
	 */
	public static String RequestInviteCreate() {
		String ret = null;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String aCurrentInviteCode = pref.getString(SETTING_KEY_INVITE_CODE, "");
		// A stored code is reused, so the server is asked to create one only once per install,
		// unless the preferences are cleared.
		if (!aCurrentInviteCode.isEmpty()) {
			mInviteCode = aCurrentInviteCode; 
			ShowInviteCodeCreateDialog(mInviteCode);
			ret = mInviteCode;
		} else {
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", getUniqueId()));

			try {
				String json = RequestBase("Invite", "create", post_params);
				Gson gson = new Gson();
				// RequestBase returns null on I/O failure; Gson turns a null string into a null
				// object, so this branch is skipped and null is returned.
				InviteCode InviteCreateResponse = gson.fromJson(json, InviteCode.class);
				if (InviteCreateResponse != null) {
					// The code is persisted before the dialog is shown, so later calls take the
					// cached branch above.
					pref.edit().putString(SETTING_KEY_INVITE_CODE, InviteCreateResponse.reward_key).commit();
					
					mInviteCode = InviteCreateResponse.reward_key;
					ShowInviteCodeCreateDialog(mInviteCode);
					ret = mInviteCode;
				}
			} catch (Exception ex) {
				Util.dLog(KumaApiHelper.TAG, ex.toString());
			}
		} // end if
		return ret;

	}
	
	/*
	 * 招待コード入力ダイアログを表示する(フレンドの招待コード受理側)
	 */
	public static void StartInviteInput() {
		ShowInviteCodeInputDialog();
	}
	
	/*
	 * 招待コード入力(フレンドの招待コード受理側)
	 */
	public static boolean RequestInviteInput(String inviteCode) {
		Boolean ret = false;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

		boolean aIsAlready = pref.getBoolean(SETTING_KEY_INVITE_ALREADY, false);
		// This flag is set only after a successful input, so each install can redeem a code once.
		if (aIsAlready){
			ShowMessageDialog(activity.getString(R.string.invite_input_error_already), "OK");
		} else {
			String aCurrentInviteCode = pref.getString(SETTING_KEY_INVITE_CODE, "");
			// The user's own invite code is made sure to exist before redeeming a friend's code,
			// creating it on the server if needed.
			if (!aCurrentInviteCode.isEmpty()) {
				mInviteCode = aCurrentInviteCode;
			} else {
				List<NameValuePair> post_params = new ArrayList<NameValuePair>();
				post_params.add(new BasicNameValuePair("app_id", APP_ID));
				post_params.add(new BasicNameValuePair("user_key", getUniqueId()));
				
				try {
					String json = RequestBase("Invite", "create", post_params);
					Gson gson = new Gson();
					InviteCode InviteCreateResponse = gson.fromJson(json, InviteCode.class);
					if (InviteCreateResponse != null) {
						pref.edit().putString(SETTING_KEY_INVITE_CODE, InviteCreateResponse.reward_key).commit();
						mInviteCode = InviteCreateResponse.reward_key;
					}
				} catch (Exception ex) {
					Util.dLog(KumaApiHelper.TAG, ex.toString());
					// If creating the user's own code throws, the method stops here and the
					// friend's code is never sent.
					return ret;
				}			
				
			}
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", getUniqueId()));
			// The friend's code travels under the same reward_key name the create call returns.
			post_params.add(new BasicNameValuePair("reward_key", inviteCode));
			
			try {
				String json = RequestBase("Invite", "input", post_params);
				Gson gson = new Gson();
				Reward InviteInputResponse = gson.fromJson(json, Reward.class);
				if (InviteInputResponse != null) {
					// A reply without status unboxes to a NullPointerException, which the catch
					// below turns into the error dialog.
					if (InviteInputResponse.status) {
						pref.edit().putBoolean(SETTING_KEY_INVITE_ALREADY, true).commit(); 
						ShowMessageDialog(activity.getString(R.string.invite_complete), "OK");
						UnitySendMessage("InvitationSucceed", "OK");
					} else {
						ShowMessageDialog(activity.getString(R.string.invite_input_error), "OK");
					}
					// This is set for both accepted and rejected codes, so callers cannot tell the
					// two apart from the result.
					ret = true;
				}
				
			} catch (Exception ex) {
				ShowMessageDialog(activity.getString(R.string.invite_input_error), "OK");
				Util.dLog(KumaApiHelper.TAG, ex.toString());
			}
			
		}
		
		return ret;
	}

	
	/*
	 * 招待コード入力ダイアログを表示する(フレンドの招待コード受理側)
	 */
	public static void ShowInviteCodeInputDialog(){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText editText = new EditText(activity);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.invite_title);
				builder.setMessage(R.string.invite_input_description);
				builder.setView(editText);
				builder.setNegativeButton(R.string.dialog_button_cancel , null);
				builder.setPositiveButton(R.string.invite_input_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry does nothing and sends no request.
						if (editText.getText().toString().length() > 0) {
							final String inviteCode = editText.getText().toString();
							// 通信は UI スレッドの外で行う
							new Thread(new Runnable() {
								public void run() {
									RequestInviteInput(inviteCode);
								}
							}).start();
						}
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	
	
	/*
	 * 招待コード作成状態確認
	 */
	public static void CheckInviteOwnerStatus() {
		String UniqueId = getUniqueId();
		if (UniqueId != null){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			post_params.add(new BasicNameValuePair("app_id", APP_ID));
			post_params.add(new BasicNameValuePair("user_key", UniqueId));
	
			try {
				String json = RequestBase("Invite", "status", post_params);
				Gson gson = new Gson();
				InviteOwnerStatus inviteOwner = gson.fromJson(json, InviteOwnerStatus.class);
				if (inviteOwner != null && inviteOwner.status) {
					if (inviteOwner.reward_count > pref.getInt(SETTING_KEY_INVITE_COUNT, 0)) {
						pref.edit().putInt(SETTING_KEY_INVITE_COUNT, inviteOwner.reward_count).commit();
						UnitySendMessage("InvitationOwnerSucceed", "" + inviteOwner.reward_count);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}
	
	public static void ShowInviteCodeCreateDialog(final String InviteCode){

		activity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText editText = new EditText(activity);
				editText.setText(InviteCode);
				// Removing the key listener keeps the code visible but not editable.
				editText.setKeyListener(null);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.invite_title);
				builder.setMessage(R.string.invite_description);
				builder.setView(editText);
				builder.setNegativeButton(R.string.dialog_button_cancel , null);
				builder.setPositiveButton(R.string.invite_mail_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				        intent.setType("text/plain");
				        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_mail_title));
				        // The invite_mail_body resource must hold a format placeholder for the
				        // code.
				        String body = String.format(activity.getString(R.string.invite_mail_body), KumaApiHelper.mInviteCode);
				        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				        activity.startActivity(
				        		Intent.createChooser(
				        				intent,
				        				"Mail")
				        		);	
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	
	public static void ShowMessageDialog(final String Message, final String PositiveButtonCaption){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.invite_title);
				builder.setMessage(Message);
				builder.setPositiveButton(PositiveButtonCaption, null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}
	

	/*
	 * Menu_Friend 宛てに送る UnitySendMessage
	 */
	public static void UnitySendMessage(String Method, String argv) {
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, Method, argv);
	}
	
	
	/*
	 * クマApi基底実装
	 */
	public static String RequestBase (String Controller, String Method,List<NameValuePair> RequestParams){
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(mEndpointURL + Controller + "/" + Method);
		try {
            request.setEntity(new UrlEncodedFormEntity(RequestParams, HTTP.UTF_8));

		} catch (UnsupportedEncodingException e1) {
			// If encoding fails the request is still sent, without a body.
			e1.printStackTrace();
		}
	    try {
			HttpResponse response = httpClient.execute(request);
			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				break;
			case HttpStatus.SC_NOT_FOUND:
				// These RuntimeExceptions are not caught by the handlers below, so they reach the
				// caller after the finally block runs.
				throw new RuntimeException("NoData");
			default:
				throw new RuntimeException("Error");
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally{
			// Each call makes its own client, and it is shut down here whatever the outcome.
			httpClient.getConnectionManager().shutdown();
		}
        return result;
	}
	
 	/*
 	 * 自アプリをGooglePlayで開く
 	 */
 	public static void GoGooglePlayMyself(){
 		// Opens the store listing for this app's own package. No handler is caught here, so a
 		// device without a market app throws to the caller.
 		Intent intent = new Intent(Intent.ACTION_VIEW,
 		Uri.parse("market://details?id=" + activity.getPackageName()));
 		activity.startActivity(intent);
 	}

 	/**
 	 * Gson fills these fields from the JSON keys of the same names.
 	 */
 	class Reward {
		Boolean status;
		String message;
 	}

 	class InviteCode {
		Boolean status;
		String reward_key;
		String message;
 	}
 	
 	class InviteOwnerStatus {
 		Boolean status;
		int reward_limit;
		int reward_count;
		String message;
 	}
 	
 	/**
 	 * Tries the device ID, SIM serial, subscriber ID and line number in turn, then a persisted
 	 * random value, taking the first one that is not null. The result goes through
 	 * Crypto.encryptMD5 with a fixed suffix, then Crypto.encrypt prefixed with the app id. A
 	 * missing telephony service or any crypto exception yields "".
 	 */
 	public static String getUniqueId(){
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);   
        if(tm == null){   
        	return  "";
        }   
          
        String szDeviceId;   
          
        // 以下4つのデバイス情報を取得   
        // 1. IMEI(端末固有,SIMの入れ替えや初期化でも不変)   
        szDeviceId = tm.getDeviceId();   
        // 2. SIMシリアル番号   
        if(szDeviceId == null){   
        	szDeviceId = tm.getSimSerialNumber();
        }   
  
        // 3. IMSI   
        if(szDeviceId == null){   
        	szDeviceId = tm.getSubscriberId();   
        }   
          
        // 4. 電話番号の取得   
        if(szDeviceId == null){   
        	szDeviceId = tm.getLine1Number();   
        }   
        
        // どの方法で取得もできなかった場合回避策を返す   
        if(szDeviceId == null){   
        	szDeviceId = getDeviceIdFromUUID();
        }	
        
        try{
			   szDeviceId = Crypto.encryptMD5(szDeviceId + ":xxxxx");
			   szDeviceId = Crypto.encrypt(APP_ID + ":" + szDeviceId);
        } catch (Exception ex) {
        	szDeviceId = "";
  		   ex.printStackTrace();
  		}
        return (szDeviceId);
	}
 	
 	/**
 	 * Creates the fallback value once, as a random UUID followed by Crypto.getGuestSeed(), and
 	 * stores it. Later calls return the same stored string, so the derived user key stays stable
 	 * across runs.
 	 */
 	private static String getDeviceIdFromUUID()
 	{
 		String szDeviceIdUuidPrefKey = "KUMA_API_DEVICE_ID_UUID"; //SharedPref key for uuid
 		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
 		String szDeviceIdUuid = pref.getString(szDeviceIdUuidPrefKey, "");
 		if (szDeviceIdUuid.length() == 0){
 			String lpSeed = Crypto.getGuestSeed(); 
 			szDeviceIdUuid = UUID.randomUUID().toString() + lpSeed;
 			pref.edit().putString(szDeviceIdUuidPrefKey, szDeviceIdUuid).commit();
 		}
 		return (szDeviceIdUuid);
 	}
 	
 	/**
 	 * Any parse or launch exception is swallowed, so a bad URL does nothing.
 	 */
 	public static void OpenURL(String url){
 		try {
 			Uri uri = Uri.parse(url);
 			Intent i = new Intent(Intent.ACTION_VIEW, uri);
 			activity.startActivity(i);
 		} catch (Exception ex) {
            //例外は無視する
 		}
 	}
}
