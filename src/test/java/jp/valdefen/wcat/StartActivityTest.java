package jp.valdefen.wcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class StartActivityTest extends WcatTestCase {
	@Test
	public void startShowsUnityHoldsWakeLockAndTellsUnityAboutPauseAndUserPresent() {
		launch();
		FrameLayout unityLayout = activity.findViewById(R.id.UnityLayout);
		assertEquals(activity.mUnityPlayer.getView(), unityLayout.getChildAt(0));
		assertEquals(activity, AppHelper.activity);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.pause();
		assertTrue(unityMessages().contains("SoundManager.PauseBgmFromNative(false)"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		waitForUnity("SoundManager.RestoreBgmFromNative()");
		assertEquals(0, AppHelper.getSoundResume());
	}

	@Test
	public void splashCoversUnityUntilUnityRemovesIt() {
		launch();
		FrameLayout unityLayout = activity.findViewById(R.id.UnityLayout);
		LinearLayout splashLayout = (LinearLayout) unityLayout.getChildAt(1);
		ImageView splash = (ImageView) splashLayout.getChildAt(0);
		assertEquals(R.drawable.icon, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, splash.getVisibility());

		activity.RemoveSplashView();
		assertEquals(View.INVISIBLE, splash.getVisibility());
		assertEquals(0, splashLayout.getChildCount());
	}

	@Test
	public void startInScreenLockModeHoldsNoWakeLock() {
		new Config(RuntimeEnvironment.getApplication()).setScreenLockMode(true);
		launch();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void urlSchemeSavesOnlyAllowedKeysWithValues() {
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("xxxxx://xxxxx?k=lt&v=campaign")), true);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("xxxxx://xxxxx?k=gold&v=999")), true);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("xxxxx://xxxxx?k=lt&v=")), true);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("other://xxxxx?k=lt&v=other")), true);
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		assertEquals("campaign", prefs.getString("lt", null));
		assertFalse(prefs.contains("gold"));
	}

	@Test
	public void optionsMenuIsQuitOrPurchasedHistoryAndQuitTellsUnity() {
		launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Quit", menu.getItem(0).getTitle());
		AppHelper.setShopMode(true);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Purchased history", menu.getItem(0).getTitle());

		AppHelper.setShopMode(false);
		BaseSdkOperator.mOperator = new BaseSdkOperator();
		assertNotNull(nextDialog(() -> activity.onOptionsItemSelected(menu.getItem(0))));
		assertTrue(unityMessages().contains("PlayerStatus.ApplicationTerminate()"));
		assertEquals("Do you want to quit the game?", messageOf(latestDialog()).toString());
	}

	@Test
	public void inputGoesToUnityAndMenuLongPressIsTaken() throws InterruptedException {
		launch();
		ShadowLog.clear();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2, 0);
		assertTrue(activity.onTouchEvent(touch));
		touch.setSource(InputDevice.SOURCE_JOYSTICK);
		assertTrue(activity.onGenericMotionEvent(touch));
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			calls.add(item.msg.split(" ")[0]);
		}
		assertEquals(List.of("onKeyDown", "onKeyUp", "injectEvent", "injectEvent"), calls);

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		Thread.sleep(250);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
	}

	@Test
	public void encryptMessageComesFromTheNativeLibrary() {
		launch();
		assertArrayEquals(new byte[] { 'w' ^ 1, 'c' ^ 2, 'a' ^ 1 }, activity.encryptMessage("wca".getBytes(), new byte[] { 1, 2 }));
	}

	@Test
	public void startRequestsPushRegistration() {
		launch();
		boolean requested = false;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			requested |= "com.google.android.c2dm.intent.REGISTER".equals(i.getAction());
		}
		assertTrue(requested);
	}
}
