package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkOperatorTest extends WcatTestCase {
	@Test
	public void lifecycleIsForwardedToTheOperator() {
		launch();
		final List<String> calls = new ArrayList<String>();
		BaseSdkOperator.mOperator = new BaseSdkOperator() {
			@Override public void onResume() { calls.add("resume"); }
			@Override public void onPause() { calls.add("pause"); }
			@Override public void onStop() { calls.add("stop"); }
			@Override public void onDestroy() { calls.add("destroy"); }
			@Override public void onNewIntent(Intent intent) { calls.add("newIntent"); }
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
			@Override public void onConfigurationChanged(Configuration newConfig) { calls.add("configuration"); }
		};
		BaseSdkOperator.NewIntent = true;
		BaseSdkOperator.ActivityResult = true;
		controller.pause().resume();
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		shadowOf(activity).callOnActivityResult(77, 0, null);
		controller.configurationChange(new Configuration());
		controller.pause().stop().destroy();
		assertEquals(List.of("pause", "resume", "newIntent", "result 77", "configuration", "pause", "stop", "destroy"), calls);
	}

	@Test
	public void externalCallsReachTheGameObject() throws Exception {
		launch();
		BaseSdkOperator operator = new BaseSdkOperator();
		operator.sdkInit("SdkReceiver", "http://127.0.0.1/", "OnCallback");
		operator.ExternallCall("OnInit");
		operator.ExternallCall("OnPay", BaseSdkOperator.OperatorType.PAY, new JSONObject().put("ok", true));
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(unityMessages().contains("SdkReceiver.OnInit()"));
		assertTrue(unityMessages().contains("SdkReceiver.OnPay({\"ok\":true,\"cbType\":2})"));
		assertTrue(ShadowLog.getLogsForTag("HWSDK").get(0).msg.startsWith("ExternallCall:OnPay"));
	}

	@Test
	public void payItemIsParsedAndABadAmountStopsTheParse() {
		BaseSdkOperator operator = new BaseSdkOperator();
		BaseSdkOperator.PayItem item = operator.ParseItem("{\"app_order_id\":\"o1\",\"product_name\":\"5 crystals\","
		    + "\"product_desc\":\"d\",\"notify_uri\":\"u\",\"amount\":\"6\"}");
		assertEquals("o1 5 crystals d u 6", item.orderId + " " + item.productName + " " + item.productDesc + " " + item.notifyUrl + " " + item.price);
		assertNull(operator.ParseItem("{\"app_order_id\":\"o2\",\"amount\":\"six\"}"));
	}
}
