package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class KumaApiHelperTest extends WcatTestCase {
	/** Another player's invitation code, made on the game server as that player's device does. */
	private static String friendsCode(String friend) {
		String json = KumaApiHelper.RequestBase("Invite", "create", List.<NameValuePair>of(
		    new BasicNameValuePair("app_id", KumaApiHelper.APP_ID), new BasicNameValuePair("user_key", friend)));
		return json.replaceAll(".*\"reward_key\":\"([^\"]+)\".*", "$1");
	}

	/** Does the action while the game server holds its answers (until the action ends, 5 s at the most). */
	private static void whileServerIsBusy(Runnable action) {
		CountDownLatch busy = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (SERVER) { // GameServer answers one request at a time, under its own lock
				busy.countDown();
				try {
					done.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException e) {
				}
			}
		}).start();
		try {
			busy.await();
		}
		catch (InterruptedException e) {
		}
		action.run();
		done.countDown();
	}

	@Test
	public void inviteCodeIsCreatedOnceAndShown() {
		launch();
		String code = KumaApiHelper.RequestInviteCreate();
		assertNotNull(code);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("Your invitation code", messageOf(latestDialog()).toString());
		assertEquals(code, KumaApiHelper.RequestInviteCreate());
	}

	@Test
	public void friendsCodeIsAcceptedOnlyOnce() {
		launch();
		AlertDialog dialog = nextDialog(() -> KumaApiHelper.RequestInviteInput("no-such-code"));
		assertEquals("The invitation code could not be accepted.", messageOf(dialog).toString());

		String code = friendsCode("friend-1");
		dialog = nextDialog(() -> KumaApiHelper.StartInviteInput());
		((EditText) shadowOf(dialog).getView()).setText(code);
		whileServerIsBusy(() -> click(latestDialog(), DialogInterface.BUTTON_POSITIVE));
		assertEquals("the UI thread does not wait for the server", dialog, latestDialog());
		AlertDialog accepted = nextDialog(() -> {});
		assertEquals("The invitation code was accepted.", messageOf(accepted).toString());
		assertTrue(unityMessages().contains("Menu_Friend.InvitationSucceed(OK)"));

		dialog = nextDialog(() -> KumaApiHelper.RequestInviteInput(friendsCode("friend-2")));
		assertEquals("You have already entered an invitation code.", messageOf(dialog).toString());
	}

	@Test
	public void serverErrorOnCreateGivesNoCode() {
		launch();
		System.setProperty("valdefen.server", SERVER.url() + "gone/");
		try {
			KumaApiHelper.init(activity);
			assertEquals(null, KumaApiHelper.RequestInviteCreate());
			assertFalse(KumaApiHelper.RequestInviteInput("AB12"));
		}
		finally {
			System.setProperty("valdefen.server", SERVER.url());
		}
	}

	@Test
	public void ownerRewardCountIsSentToUnityWhenItGrows() {
		launch();
		String code = KumaApiHelper.RequestInviteCreate();
		KumaApiHelper.RequestBase("Invite", "input", List.<NameValuePair>of(new BasicNameValuePair("app_id", KumaApiHelper.APP_ID),
		    new BasicNameValuePair("user_key", "friend-3"), new BasicNameValuePair("reward_key", code)));
		KumaApiHelper.CheckInviteOwnerStatus();
		KumaApiHelper.CheckInviteOwnerStatus();
		assertEquals(1, unityMessages().stream().filter(m -> m.equals("Menu_Friend.InvitationOwnerSucceed(1)")).count());
	}

	@Test
	public void storeAndUrlIntents() {
		launch();
		KumaApiHelper.GoGooglePlayMyself();
		assertEquals("market://details?id=com.garlenia.wcat.qh360", shadowOf(activity).getNextStartedActivity().getDataString());
		KumaApiHelper.OpenURL("https://www.example.com/b");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void companionAppIsFoundLaunchedOrOfferedInTheStore() {
		launch();
		assertFalse(KumaInstallChecker.checkInstallKumaHome());
		KumaInstallChecker.launchKumaHomeMarket();
		assertEquals("market://details?id=jp.valdefen.ktbnews", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.valdefen.ktbnews";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(KumaInstallChecker.checkInstallKumaHome());
		KumaInstallChecker.launchKumaHomeApp();
		assertEquals("jp.valdefen.ktbnews.KtbNewsTabActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
