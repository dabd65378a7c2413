package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class AppHelperTest extends WcatTestCase {
	@Test
	public void quitAsksAndCancelClosesTheDialog() {
		launch();
		AlertDialog dialog = nextDialog(() -> AppHelper.quit());
		assertEquals("Do you want to quit the game?", messageOf(dialog).toString());
		AppHelper.quit();
		assertEquals(dialog, latestDialog());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppHelper.isQuitDialogOpened);
	}

	@Test
	public void quitIsTheOperatorsOwnWhenItQuitsItself() {
		launch();
		final int[] quits = { 0 };
		BaseSdkOperator.mOperator = new BaseSdkOperator() {
			@Override
			public void quit() {
				quits[0]++;
			}
		};
		BaseSdkOperator.SelfQuit = true;
		AppHelper.quit();
		assertEquals(1, quits[0]);
		assertFalse(AppHelper.isQuitDialogOpened);
	}

	@Test
	public void invitationCodeViewCopiesAndMails() {
		launch();
		AlertDialog dialog = nextDialog(() -> AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12"));
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("AB12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());

		dialog = nextDialog(() -> AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Enter my invitation code AB12 in wcat.", mail.getStringExtra(Intent.EXTRA_TEXT));

		nextDialog(() -> AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12")).onBackPressed();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(nextDialog(() -> AppHelper.ShowInvitationCodeView("Invite", "Your code", "AB12")).isShowing());
	}

	@Test
	public void screenLockModeIsKeptAndReleasesTheWakeLock() {
		launch();
		AppHelper.setScreenLockMode("true");
		assertEquals("true", AppHelper.getScreenLockMode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(new Config(RuntimeEnvironment.getApplication()).getScreenLockMode());
		AppHelper.setScreenLockMode("false");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bootTimeIsTheServersDateAndAdsAreOn() {
		launch();
		assertEquals(0, AppHelper.isAdsRemoved());
		waitFor(() -> !AppHelper.getApplicationBootTime().isEmpty());
		assertTrue(AppHelper.getApplicationBootTime().endsWith(" GMT"));
	}

	@Test
	public void affiliateReferrerOpensTheTrackerOnceAndItsResultEndsTheApp() {
		launch();
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
		    .putExtra("referrer", "a=ad&p=pr&c=6123"));
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(AppHelper.CheckReferrerSendToAppBrowser());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://ad-tracker.example/ad/cnt2_wcat.php?referrer=a%3Dad%26p%3Dpr%26c%3D6123", browser.getDataString());
		assertFalse(AppHelper.CheckReferrerSendToAppBrowser());

		shadowOf(activity).callOnActivityResult(StartActivity.AFFILIATE_BROWSER_REQUEST_CODE, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void referrerOutsideTheTrackedRangesOpensNothing() {
		launch();
		for (String referrer : new String[] { "c=5000", "c=abc", "a=1&p=2" }) {
			new jp.valdefen.config.Config(activity).setReferrerAtInstalled(referrer);
			assertFalse(referrer, AppHelper.CheckReferrerSendToAppBrowser());
		}
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deviceHelpers() {
		launch();
		AppHelper.OpenURL("https://www.example.com/a");
		assertEquals("https://www.example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertEquals(1, AppHelper.checkInstallPackage("com.example.other"));
		assertEquals(0, AppHelper.checkInstallPackage("com.example.missing"));
		assertEquals("US", AppHelper.getLocale());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2048L * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(2048L, AppHelper.getAvailableMemory());
		assertFalse(AppHelper.FileExists("nothing"));
		// the framework's assets, which every app's AssetManager holds: a folder and a file in it
		assertTrue(AppHelper.FileExists("images"));
		assertTrue(AppHelper.FileExists("images/android-logo-mask.png"));
		assertEquals(0, AppHelper.getAssetsImmediate("nothing").length);
		assertFalse(AppHelper.publishInstallToFacebook());
		AppHelper.SetKeepScreenOn();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AppHelper.ClearKeepScreenOn();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
