/*
 * Static bridge between the Unity shop and the Android billing activity, which also sends product
 * prices back to Unity. `init` must run first: it stores the billing helper and the activity that
 * `requestMarket`, `restorePurchasedItem` and `getSkuDetails` call into. The selected product id
 * is held both in a static field and in shared storage through `NetworkHelper`. Price data goes to
 * the Unity object `ShopReceiver`, method `ReceiveItemPriceData`, as a JSON object whose
 * `ItemList` array holds one entry per `AppConsts.itemCodeId` element, in that order.
 */
package jp.valdefen.wcat;

import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import jp.valdefen.iab.IabException;
import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.SkuDetails;
import jp.valdefen.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper {

	/**
	 * Both `mHelper` and `activity` stay null until `init` runs, so a purchase or restore call
	 * made earlier dereferences null.
	 */
	public static IabHelper mHelper;
	public static StartActivity activity;
	private static Handler handler;

	public static String productName;
	private static String productId;

	public static String currentUrl;

	private static final String TAG = "InAppBillingHelper";

	public static String paymentReturnUrl;

	public static void init(IabHelper iabHelper, StartActivity mActivity) {
		mHelper = iabHelper;
		activity = mActivity;
		Util.dLog(TAG, "  " + (activity == null));
	}

	public static void requestMarket(String name, String id, String currentUrl) {
		Util.dLog(TAG,"productName:" + name + ", productId: " + id + ", currentUrl: " + currentUrl);
		// The name argument is only logged; the stored `productName` is looked up from the id
		// through `AppConsts`.
		productName = AppConsts.getProductNameById(id, activity);
		setProductId(id);
		InAppBillingHelper.currentUrl = currentUrl;
		// Billing starts only after the id and URL are stored, so code reading them during the
		// purchase sees this request's values.
		activity.inappbillingStart(productId);
	}

	public static void restorePurchasedItem(boolean isErrorDlg) {
		activity.restoreInventory(isErrorDlg);
	}

	public static void setProductId(String id) {
		productId = id;
		// The id is also written to shared storage, which is where `getProductId` reads it from.
		NetworkHelper.setSharedString("productId", id);
	}

	public static String getProductId() {
		// The stored value replaces the field on every call, so the field is not the source of
		// truth.
		productId = NetworkHelper.getSharedString("productId");
		return productId;
	}

	public static void sendInventoryToUnity(Inventory inventory) {
		JSONArray itemList = new JSONArray();
		for (int i = 0; i < AppConsts.itemCodeId.length; i++) {
			String sku = AppConsts.itemCodeId[i];
			SkuDetails details = inventory.getSkuDetails(sku);
			JSONObject item = new JSONObject();
			// An id with no details still adds an empty object, so array positions match
			// `itemCodeId` positions; with three ids and the middle one unknown the array is
			// `[{...},{},{...}]`.
			if (details != null) {
				try {
					item.put("sku", details.getSku());
					item.put("price", details.getPrice());
					item.put("title", details.getTitle());
					item.put("description", details.getDescription());
				} catch (JSONException e) {
					// A failed put leaves this item partly filled, and it is still added.
					e.printStackTrace();
				}
			}
			itemList.put(item);
		}
		JSONObject itemObject = new JSONObject();
		try {
			itemObject.put("ItemList", itemList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String itemString = itemObject.toString();
		UnityPlayer
				.UnitySendMessage("ShopReceiver", "ReceiveItemPriceData", itemString);
	}
	
	public static void getSkuDetails() throws IabException {
		final List<String> additionalSkuList = Arrays.asList(AppConsts.itemCodeId);

		// `true` asks for SKU details for the listed ids; the listener runs later, when the query
		// finishes.
		mHelper.queryInventoryAsync(true, additionalSkuList,
				new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					
						// On failure nothing is sent, so Unity receives no price message for this
						// request.
						if (result.isFailure()) {
							return;
						}
						
						JSONArray itemList = new JSONArray();
						for (int i = 0; i < AppConsts.itemCodeId.length; i++) {
							String sku = AppConsts.itemCodeId[i];
							SkuDetails details = inventory.getSkuDetails(sku);
							JSONObject item = new JSONObject();
							if (details != null) {
								try {
									item.put("sku", details.getSku());
									item.put("price", details.getPrice());
									item.put("title", details.getTitle());
									item.put("description", details.getDescription());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							itemList.put(item);
						}
						JSONObject itemObject = new JSONObject();
						try {
							itemObject.put("ItemList", itemList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String itemString = itemObject.toString();
						UnityPlayer.UnitySendMessage("ShopReceiver", "ReceiveItemPriceData", itemString);
					}
			});
		
	}
}
