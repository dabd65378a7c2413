package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.valdefen.iab.IabException;
import jp.valdefen.iab.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class InAppBillingTest extends WcatTestCase {
	/** requestMarket, then continue past the terms dialog up to the store's purchase screen. */
	private ShadowActivity.IntentSenderRequest openPurchaseScreen() {
		AlertDialog terms = nextDialog(() -> InAppBillingHelper.requestMarket("crystal5", AppConsts.ITEM_ID_CRYSTAL5, ""));
		assertEquals("You are about to buy 5 crystals. Please agree to the terms and conditions.", messageOf(terms).toString());
		click(terms, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	@Test
	public void purchaseLeftUnpaidShowsThePurchaseError() {
		launch();
		openPurchaseScreen();
		AlertDialog error = nextDialog(() -> billing.leavePurchaseScreen(activity));
		assertEquals("The purchase could not be completed.", messageOf(error).toString());
		assertTrue(unityMessages().contains("ShopReceiver.buyItem()"));
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		launch();
		ShadowActivity.IntentSenderRequest request = openPurchaseScreen();
		String data = new JSONObject().put("orderId", "o1").put("productId", AppConsts.ITEM_ID_CRYSTAL5)
		    .put("developerPayload", "p1").put("purchaseToken", "t1").toString();
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
		    .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		AlertDialog error = nextDialog(() -> shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid));
		assertEquals("The purchase could not be completed.", messageOf(error).toString());
		assertTrue(new ValdefenDepositHelper(activity).getUndepositedPurchase().isEmpty());
	}

	@Test
	public void paymentServerThatDoesNotAnswerStopsThePurchase() {
		launch();
		System.setProperty("valdefen.server", "http://127.0.0.1:9/");
		try {
			AlertDialog terms = nextDialog(() -> InAppBillingHelper.requestMarket("crystal5", AppConsts.ITEM_ID_CRYSTAL5, ""));
			AlertDialog error = nextDialog(() -> click(terms, DialogInterface.BUTTON_POSITIVE));
			assertEquals("The payment server could not be reached.", messageOf(error).toString());
			assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
		}
		finally {
			System.setProperty("valdefen.server", SERVER.url());
		}
	}

	@Test
	public void restoreWithNothingOwnedSaysSo() {
		launch();
		AlertDialog dialog = nextDialog(() -> InAppBillingHelper.restorePurchasedItem(true));
		assertEquals("There is no purchased item to recover.", messageOf(dialog).toString());
	}

	@Test
	public void restoreWithoutBillingServiceShowsTheInventoryError() {
		launch(new Intent(Intent.ACTION_MAIN), false);
		AlertDialog dialog = nextDialog(() -> InAppBillingHelper.restorePurchasedItem(true));
		assertEquals("The purchased items could not be checked.", messageOf(dialog).toString());
	}

	@Test
	public void pricesGoToUnity() throws IabException {
		launch();
		InAppBillingHelper.getSkuDetails();
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("ShopReceiver.ReceiveItemPriceData")));
		String items = unityMessages().stream().filter(m -> m.startsWith("ShopReceiver.ReceiveItemPriceData")).findFirst().get();
		assertTrue(items, items.contains("{\"sku\":\"xxxxx.crystal5\",\"price\":\"$0.99\",\"title\":\"crystal5\",\"description\":\"\"},{},"));
		assertTrue(items, items.contains("\"price\":\"$59.99\""));
	}

	@Test
	public void undepositedPurchaseIsRecoveredOnceThroughThePaymentServer() throws Exception {
		launch();
		ValdefenDepositHelper deposits = new ValdefenDepositHelper(activity);
		final ValdefenDepositHelper.PrepareResult[] prepared = { null };
		deposits.prepareDepositAsync(AppConsts.ITEM_ID_CRYSTAL25, r -> prepared[0] = r);
		waitFor(() -> prepared[0] != null);
		String data = new JSONObject().put("orderId", "o2").put("productId", AppConsts.ITEM_ID_CRYSTAL25)
		    .put("developerPayload", prepared[0].getPayload()).put("purchaseToken", "t2").toString();
		Purchase purchase = new Purchase("inapp", data, "");
		deposits.addUndepositedPurchase(purchase);

		AlertDialog recovery = nextDialog(() -> InAppBillingHelper.restorePurchasedItem(true));
		assertEquals("25 crystals was bought but has not reached the game yet. Recover it now?", messageOf(recovery).toString());
		AlertDialog arrived = nextDialog(() -> click(recovery, DialogInterface.BUTTON_POSITIVE));
		assertEquals("25 crystals has arrived.", messageOf(arrived).toString());
		assertEquals("25 crystals has arrived.", ShadowToast.getTextOfLatestToast());
		assertTrue(deposits.getUndepositedPurchase().isEmpty());

		final ValdefenDepositHelper.PostDepositResult[] again = { null };
		deposits.postDepositAsync(purchase, r -> again[0] = r);
		waitFor(() -> again[0] != null);
		assertEquals(1, again[0].getStatusCode());
		assertTrue(!again[0].isValidStatusCode() && !again[0].isAlreadyCancelled());
	}
}
