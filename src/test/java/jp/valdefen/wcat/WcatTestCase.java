package jp.valdefen.wcat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.valdefen.host.GameServer;
import jp.valdefen.host.UnpaidBillingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does (StartActivity under Robolectric), with the stand-ins in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class WcatTestCase {
	protected static final GameServer SERVER;
	static {
		try {
			SERVER = new GameServer();
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("valdefen.server", SERVER.url());
	}

	protected UnpaidBillingService billing;
	protected ActivityController<StartActivity> controller;
	protected StartActivity activity;

	@Before
	public void resetGame() {
		BaseSdkOperator.mOperator = null;
		BaseSdkOperator.SelfQuit = false;
		BaseSdkOperator.ActivityResult = false;
		BaseSdkOperator.NewIntent = false;
		AppHelper.setShopMode(false);
		AppHelper.isQuitDialogOpened = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Map<String, String> prices = new HashMap<String, String>();
		prices.put(AppConsts.ITEM_ID_CRYSTAL5, "$0.99");
		prices.put(AppConsts.ITEM_ID_DB2_CRYSTAL360, "$59.99");
		billing = new UnpaidBillingService(prices);
	}

	/** Launches StartActivity; with the billing stand-in bound unless withBilling is false. */
	protected StartActivity launch(Intent intent, boolean withBilling) {
		if (withBilling) {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			    new ComponentName("com.android.vending", "InAppBillingService"), billing);
		}
		controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	protected StartActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN), true);
	}

	/** What reached Unity, as "GameObject.Method(message)". */
	protected static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper until the condition holds (work from other threads arrives there). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not reached");
	}

	protected static void waitForUnity(String message) {
		waitFor(() -> unityMessages().contains(message));
	}

	/** Does the action, then waits for the new dialog that it shows. */
	protected static AlertDialog nextDialog(Runnable action) {
		final AlertDialog before = latestDialog();
		action.run();
		waitFor(() -> latestDialog() != before && latestDialog().isShowing());
		return latestDialog();
	}

	/** Presses a dialog button as the user does. */
	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static CharSequence messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}
}
