/*
 * Stand-in for Google Play's billing service (IInAppBillingService, API 3), handed to bindService through
 * Robolectric's ShadowApplication.setComponentNameAndServiceForBindService. It answers unpaid: SKU details
 * for the products it is given, no purchases owned, and a purchase flow that ends without payment.
 */
package jp.valdefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class UnpaidBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	private final Map<String, String> prices;
	private Intent purchaseScreen;

	/** @param prices the products it sells, SKU to price */
	public UnpaidBillingService(Map<String, String> prices) {
		this.prices = prices;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (prices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku))
					    .put("title", sku.substring(sku.lastIndexOf('.') + 1)).put("description", "").toString());
				}
			}
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
		    .putExtra("developerPayload", developerPayload);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", prices.containsKey(sku) ? RESULT_OK : RESULT_ITEM_NOT_OWNED);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
		    purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}

	/** The purchase screen that was opened ends without payment: the user leaves it. Returns false if none was open. */
	public boolean leavePurchaseScreen(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		if (purchaseScreen == null || request == null) {
			return false;
		}
		purchaseScreen = null;
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED,
		    new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		return true;
	}
}
