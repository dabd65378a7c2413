package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class QH360Test extends WcatTestCase {
	private static final String ORDER = "{\"amount\":\"6\",\"app_order_id\":\"order-1\",\"product_id\":\"crystal5\","
	    + "\"product_name\":\"5 crystals\",\"app_user_id\":\"1\",\"app_user_name\":\"player\",\"app_ext_1\":\"\","
	    + "\"notify_uri\":\"http://127.0.0.1/notify\"}";

	/** Unity's part: after the game has started it creates the channel's operator and sets it. */
	private QH360 startChannel(String userHost) {
		launch();
		QH360 qh360 = new QH360();
		BaseSdkOperator.mOperator = qh360;
		qh360.init("SdkReceiver", "OnLogin", "OnLogout", "OnPay", userHost);
		return qh360;
	}

	private void idle() {
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void loginSwitchAccountAndUnpaidPay() {
		QH360 qh360 = startChannel(SERVER.url());
		qh360.QH360Login();
		waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith("SdkReceiver.OnLogin(")));
		String login = unityMessages().stream().filter(m -> m.startsWith("SdkReceiver.OnLogin(")).findFirst().get();
		assertTrue(login, login.matches("SdkReceiver\\.OnLogin\\(\\{\"errorCode\":0,\"qh360UserID\":\"\\d+\"\\}\\)"));

		qh360.QH360Dopay(ORDER);
		idle();
		assertTrue(unityMessages().contains("SdkReceiver.OnPay({\"payresult\":-1})"));
		assertTrue(ShadowLog.getLogsForTag("Matrix").stream().anyMatch(l -> l.msg.equals("invokeActivity 1025 amount=600")));

		qh360.QH360SwitchAccount();
		idle();
		assertTrue(unityMessages().contains("SdkReceiver.OnLogout()"));
	}

	@Test
	public void loginFailsWhenTheGameServerKnowsNoUserForTheToken() {
		QH360 qh360 = startChannel(SERVER.url() + "elsewhere/");
		qh360.QH360Login();
		waitFor(() -> activity.getString(R.string.loginFail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unityMessages().stream().anyMatch(m -> m.startsWith("SdkReceiver.OnLogin")));
	}

	@Test
	public void payBeforeLoginAsksForLoginAndDoesNotPay() {
		QH360 qh360 = startChannel(SERVER.url());
		qh360.QH360Dopay(ORDER);
		idle();
		assertEquals("需要登录才能执行此操作", ShadowToast.getTextOfLatestToast());
		assertFalse(unityMessages().stream().anyMatch(m -> m.startsWith("SdkReceiver.OnPay")));
	}
}
