package jp.valdefen.wcat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;

/**
 * The start: launches the game as Android does, then makes some of the calls Unity makes and prints
 * what comes back and what reached Unity. Run with: mvn -B -ntp test -Dtest=Example
 */
public class Example extends WcatTestCase {
	@Test
	public void run() {
		launch();
		System.out.println("== StartActivity started; server " + SERVER.url());
		activity.RemoveSplashView();
		System.out.println("StartActivity.RemoveSplashView(): splash removed");
		System.out.println("AppHelper.getLocale() = " + AppHelper.getLocale());
		System.out.println("AppHelper.getPackageName() = " + AppHelper.getPackageName());
		System.out.println("AppHelper.getScreenLockMode() = " + AppHelper.getScreenLockMode());
		System.out.println("CheatAppsChecker.checkRooted() = " + CheatAppsChecker.checkRooted()
		    + " [" + CheatAppsChecker.getDetectedList() + "]");
		System.out.println("KumaInstallChecker.checkInstallKumaHome() = " + KumaInstallChecker.checkInstallKumaHome());
		System.out.println("KumaApiHelper.RequestInviteCreate() = " + KumaApiHelper.RequestInviteCreate());
		System.out.println("StartActivity.encryptMessage(\"wcat\", key) = "
		    + Arrays.toString(activity.encryptMessage("wcat".getBytes(), new byte[] { 1, 2 })));

		System.out.println("== InAppBillingHelper.getSkuDetails()");
		try {
			InAppBillingHelper.getSkuDetails();
		}
		catch (Exception e) {
			System.out.println("failed: " + e);
		}
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("ShopReceiver.ReceiveItemPriceData")));

		System.out.println("== InAppBillingHelper.requestMarket(crystal5): terms dialog, continue, purchase screen left unpaid");
		AlertDialog terms = nextDialog(() -> InAppBillingHelper.requestMarket("crystal5", AppConsts.ITEM_ID_CRYSTAL5, ""));
		System.out.println("dialog: " + messageOf(terms));
		click(terms, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		AlertDialog result = nextDialog(() -> billing.leavePurchaseScreen(activity));
		System.out.println("dialog: " + messageOf(result));

		System.out.println("== QH360: init, login, pay");
		QH360 qh360 = new QH360();
		BaseSdkOperator.mOperator = qh360;
		qh360.init("SdkReceiver", "OnLogin", "OnLogout", "OnPay", SERVER.url());
		qh360.QH360Login();
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("SdkReceiver.OnLogin")));
		qh360.QH360Dopay("{\"amount\":\"6\",\"app_order_id\":\"order-1\",\"product_id\":\"crystal5\","
		    + "\"product_name\":\"5 crystals\",\"app_user_id\":\"1\",\"app_user_name\":\"player\","
		    + "\"app_ext_1\":\"\",\"notify_uri\":\"" + SERVER.url() + "notify\"}");
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("SdkReceiver.OnPay")));

		System.out.println("== Messages that reached Unity");
		for (String message : unityMessages()) {
			System.out.println("  " + message);
		}
	}
}
