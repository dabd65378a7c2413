package jp.valdefen.wcat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.valdefen.iab.Purchase;
import jp.valdefen.util.Util;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 決済サーバへの購入の通知(入金)。
 * 購入前に payload を用意し(prepare)、消費した購入をサーバに送る(deposit)。
 * サーバに届いていない購入は SharedPreferences に保存し、再起動後も回復できるようにする。
 * リスナーはメインスレッドで呼ばれる。
 */
public class ValdefenDepositHelper {
	private static final String TAG = "ValdefenDepositHelper";
	private static final String PREFS_NAME = "jp.valdefen.wcat.deposit";
	private static final String KEY_UNDEPOSITED = "undeposited_purchases";
	public static final int STATUS_DEPOSITED = 0;
	public static final int STATUS_CANCELLED = 2;

	public interface PrepareDepositFinishedListener {
		void onPrepareDepositFinished(PrepareResult result);
	}

	public interface PostDepositFinishedListener {
		void onPostDepositFinished(PostDepositResult result);
	}

	public static class PrepareResult {
		private final boolean success;
		private final String itemId;
		private final String payload;

		PrepareResult(boolean success, String itemId, String payload) {
			this.success = success;
			this.itemId = itemId;
			this.payload = payload;
		}

		public boolean getSuccess() {
			return success;
		}

		public String getItemId() {
			return itemId;
		}

		public String getPayload() {
			return payload;
		}

		public int getErrorTitle() {
			return R.string.payment_server_error_title;
		}

		public int getErrorMessage() {
			return R.string.payment_server_error_message;
		}
	}

	public static class PostDepositResult {
		private final boolean success;
		private final int statusCode;
		private final Purchase purchase;

		PostDepositResult(boolean success, int statusCode, Purchase purchase) {
			this.success = success;
			this.statusCode = statusCode;
			this.purchase = purchase;
		}

		public boolean getSuccess() {
			return success;
		}

		public int getStatusCode() {
			return statusCode;
		}

		/** サーバが今回の通知で入金したとき true */
		public boolean isValidStatusCode() {
			return statusCode == STATUS_DEPOSITED;
		}

		public boolean isAlreadyCancelled() {
			return statusCode == STATUS_CANCELLED;
		}

		public String getPurchasedSku() {
			return purchase.getSku();
		}

		public Purchase getPurchase() {
			return purchase;
		}
	}

	private final StartActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ValdefenDepositHelper(StartActivity activity) {
		this.activity = activity;
	}

	/** 購入フローの前に、決済サーバにその商品の payload を用意してもらう */
	public void prepareDepositAsync(final String itemId, final PrepareDepositFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PrepareResult result;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("item_id", itemId));
					JSONObject json = new JSONObject(post("Payment/prepare", params));
					String payload = json.optString("payload");
					result = new PrepareResult(json.optBoolean("status") && !payload.isEmpty(), itemId, payload);
				}
				catch (Exception e) {
					Util.eLog(TAG, "prepare failed: " + e);
					result = new PrepareResult(false, itemId, null);
				}
				final PrepareResult fResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPrepareDepositFinished(fResult);
					}
				});
			}
		}).start();
	}

	/** 消費した購入を決済サーバに送る。サーバが応答した購入は未入金リストから外す */
	public void postDepositAsync(final Purchase purchase, final PostDepositFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PostDepositResult result;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("purchase_data", purchase.getOriginalJson()));
					params.add(new BasicNameValuePair("signature", purchase.getSignature()));
					JSONObject json = new JSONObject(post("Payment/deposit", params));
					result = new PostDepositResult(json.optBoolean("status"), json.optInt("status_code", -1), purchase);
					removeUndepositedPurchase(purchase);
				}
				catch (Exception e) {
					Util.eLog(TAG, "deposit failed: " + e);
					result = new PostDepositResult(false, -1, purchase);
				}
				final PostDepositResult fResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPostDepositFinished(fResult);
					}
				});
			}
		}).start();
	}

	public synchronized void addUndepositedPurchase(Purchase purchase) {
		ArrayList<Purchase> list = getUndepositedPurchase();
		for (Purchase p : list) {
			if (p.getOriginalJson().equals(purchase.getOriginalJson())) {
				return;
			}
		}
		list.add(purchase);
		saveUndepositedPurchase(list);
	}

	public synchronized ArrayList<Purchase> getUndepositedPurchase() {
		ArrayList<Purchase> list = new ArrayList<Purchase>();
		try {
			JSONArray array = new JSONArray(getPreferences().getString(KEY_UNDEPOSITED, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new Purchase(o.getString("itemType"), o.getString("json"), o.getString("signature")));
			}
		}
		catch (Exception e) {
			Util.eLog(TAG, "undeposited list unreadable: " + e);
		}
		return list;
	}

	private synchronized void removeUndepositedPurchase(Purchase purchase) {
		ArrayList<Purchase> list = getUndepositedPurchase();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getOriginalJson().equals(purchase.getOriginalJson())) {
				list.remove(i);
			}
		}
		saveUndepositedPurchase(list);
	}

	private void saveUndepositedPurchase(List<Purchase> list) {
		JSONArray array = new JSONArray();
		try {
			for (Purchase p : list) {
				array.put(new JSONObject().put("itemType", p.getItemType()).put("json", p.getOriginalJson())
				    .put("signature", p.getSignature()));
			}
		}
		catch (Exception e) {
			Util.eLog(TAG, "undeposited list not saved: " + e);
			return;
		}
		getPreferences().edit().putString(KEY_UNDEPOSITED, array.toString()).commit();
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 決済サーバに、この端末のユーザーキーを付けて POST する */
	private String post(String path, List<NameValuePair> params) throws Exception {
		params.add(new BasicNameValuePair("user_key", KumaApiHelper.getUniqueId()));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(NetworkHelper.getHost() + path);
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			return client.execute(request, new BasicResponseHandler());
		}
		finally {
			client.getConnectionManager().shutdown();
		}
	}
}
