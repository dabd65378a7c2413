/*
 * Runs the game's main screen: it hosts a Unity player view inside a NativeActivity window and
 * forwards lifecycle, key, touch and configuration events to that player and, when one is set, to
 * BaseSdkOperator.mOperator. While the activity is visible it holds a bright-screen wake lock,
 * unless the config's screen-lock mode is on. When the launch intent is a view URI, it copies one
 * whitelisted query pair into shared preferences. It also drives an in-app purchase flow: an
 * inventory query fills two purchase lists, a dialog asks the user to go on, and purchases are
 * then consumed and posted to a deposit server with limited retries. mBillingRunning keeps a
 * second flow from starting, and the failure, cancel and completion paths reset it through
 * finishBillingRunning.
 */
package jp.valdefen.wcat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import jp.valdefen.gcm.RegistrarHelper;
import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.Purchase;
import jp.valdefen.util.Util;

/** メインActivity */
public class StartActivity extends NativeActivity {
	/**
	 * Options menu entries. The static block further down gives each one an id and an icon, and
	 * both maps need an entry for every constant.
	 */
	private enum EOptionsMenu {
		QUIT;
	}

	/* Library Loader */
	static {
		// Loads the native library when the class loads, so the native method below is bound
		// before any instance can call it.
		System.loadLibrary("garlenia"); // Libraries
	}

	/**
	 * Implemented in the native library loaded above. It takes a byte array and a key byte array
	 * and returns a new byte array.
	 */
	public native byte[] encryptMessage(byte[] aRawData, byte[] aKey);

	/**
	 * setSchemeParameterToPlayerPrefs compares the URI host against this value as a suffix
	 * (endsWith), so any host ending in it passes.
	 */
	private static final String HOST = "xxxxx";
	/**
	 * setSchemeParameterToPlayerPrefs requires an exact match between the URI scheme and this
	 * value.
	 */
	private static final String SCHEME = "xxxxx";

	/**
	 * Name of the query parameter that carries the preferences key to write.
	 */
	private static final String SCHEME_PLAYER_PREFS_KEY_FOR_KEY = "k";
	/**
	 * Name of the query parameter that carries the value stored under that key.
	 */
	private static final String SCHEME_PLAYER_PREFS_KEY_FOR_VALUE = "v";
	/**
	 * Whitelist of preference keys that a URI may set. It is wrapped unmodifiable, so it cannot
	 * grow at runtime.
	 */
	private static final List<String> SCHEME_ALLOWED_PREFS_KEY_LIST;
	static {
		List<String> list = new ArrayList<String>();
		list.add("lt");
		SCHEME_ALLOWED_PREFS_KEY_LIST = Collections.unmodifiableList(list);
	}
	private static final String TAG = "wcatStartActivity";
	/**
	 * Milliseconds between MENU key-down events that onKeyDown uses to decide whether to report
	 * the key as handled.
	 */
	private static final long LONG_PRESS_TIME = 200;
	private static final int MENU_ID_APP_END = Menu.FIRST;
	private static final int SHOW_ACHIEVEMENTLIST_CODE = 1000;
	// ↓↓↓ for IABV3
	public static final int REQUEST_SHOW_ITEM_LIST = 10;
	// ↑↑↑ for IABV3
	public static final int AFFILIATE_BROWSER_REQUEST_CODE = 1234;
	/**
	 * Static handle to the current activity, assigned at the start of onCreate.
	 */
	public static Activity act = null;

	/**
	 * Time of the last recorded MENU key-down. Zero means no press is being tracked; onKeyUp
	 * resets it to zero.
	 */
	private static long timer = 0;
	/**
	 * Set to true only when onCreate adds the Unity view and the splash without throwing.
	 */
	private static boolean isAlreadyInitialized = false;
	private KeyguardManager keyGuardMng;
	private final String ALREADY_SIGNIN_KEY = "have_ever_signin";

	// ↓↓↓ for IABV3
	private static int IABV3_API_RETRY_LIMIT = 3;
	/**
	 * Billing helper built in initBilling. disposeBilling disposes it and sets this to null.
	 */
	private IabHelper mBillingHelper = null;
	private ValdefenDepositHelper mColoDepositHelper = null;
	/**
	 * Created during construction on the activity's thread, so runnables posted here run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	// 商品消費・ゲーム内発行に失敗したときリトライを実行する回数。
	private int consumptionRetry = 0;
	/**
	 * Failed deposit posts in the current flow. It is shared by every purchase posted in one batch
	 * and reset when a flow starts and after a successful post.
	 */
	private int depositRetry = 0;
	// 購入処理が動いているときは trueにする。動いていないときはfalseにする。
	private boolean mBillingRunning = false;
	// 購入済みかつ未消費の商品についてのリスト(通信に失敗したものも含む)
	ArrayList<Purchase> mPurchaseList = new ArrayList<Purchase>();
	// 購入済みかつサーバにまだ通知処理ができていない商品についてのリスト。
	ArrayList<Purchase> mUndepositedPurchaseList = new ArrayList<Purchase>();
	/**
	 * At most one spinner exists: showProgressDialog2 dismisses any previous one, and
	 * dismissProgressDialog2 sets this back to null.
	 */
	ProgressDialog mProgressDialog = null;
	// ↑↑↑ for IABV3

	public boolean isBootBrowserForAffiliate;
	/**
	 * Hidden in onCreate and not shown anywhere in this class.
	 */
	private TextView purchaseStatusText;
	private LinearLayout mSplashLayout;
	private ImageView mSplashView;
	// Configオブジェクトを取得
	private Config config;

	/**
	 * Hides and detaches the splash image, then empties its layout; the empty layout stays inside
	 * the Unity container. It needs onCreate to have created mSplashView, otherwise it throws
	 * NullPointerException.
	 */
	public void RemoveSplashView() {
		Util.dLog(TAG, "RemoveSplash");
		mSplashView.setVisibility(View.INVISIBLE);
		mSplashLayout.removeView(mSplashView);
		mSplashLayout.removeAllViews();
	}

	private BroadcastReceiver receiver;
	public UnityPlayer mUnityPlayer; // don't change the name of this variable;
	/**
	 * Not reference counted (see onCreate), so a single release frees it even after both onStart
	 * and onResume have acquired it.
	 */
	private PowerManager.WakeLock mWakeLock;// スリープ防止

	/**
	 * The steps run in a fixed order. The title feature is requested before super.onCreate,
	 * takeSurface(null) returns the window surface that NativeActivity would draw on so the Unity
	 * view can draw, and the helpers are initialized before Unity and billing use them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		act = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		setContentView(R.layout.wcat_main);

		// Configオブジェクトを生成
		config = new Config(getApplicationContext());

		// スリープ処理を解除
		PowerManager aPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held;
		// AcquireWakeLock and ReleaseWakeLock manage it.
		mWakeLock = aPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
		    getClass().getName());
		mWakeLock.setReferenceCounted(false);

		// AppHelper gets this activity and the config, and AppConsts gets the application context,
		// before any later helper runs.
		AppHelper.init(this);
		AppHelper.setConfig(config);
		AppConsts.appContext = this.getApplicationContext();

		// If the package lookup fails, the stack trace is printed and AppConsts.versionName keeps
		// its previous value.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
			    getPackageName(), 0);
			AppConsts.versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		KumaApiHelper.init(this);
		KumaInstallChecker.Init(this);
		NetworkHelper.init(this);
		// Applies a whitelisted URI parameter from the launch intent. onResume does this again.
		setSchemeParameterToPlayerPrefs();

		// If the container is missing, addView below throws. The catch then leaves the splash
		// unset and isAlreadyInitialized false.
		FrameLayout aUnityLayout = findViewById(R.id.UnityLayout);
		if (aUnityLayout != null) {
			aUnityLayout.setBackgroundColor(Color.WHITE);
		}

		/* Unity runtime */
		mUnityPlayer = new UnityPlayer(this);
		// Reads Unity's "hide_status_bar" setting, which defaults to true, and makes the window
		// fullscreen when it is set.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		try {
			aUnityLayout.addView(mUnityPlayer.getView(),
			    new ViewGroup.LayoutParams(
			        ViewGroup.LayoutParams.MATCH_PARENT,
			        ViewGroup.LayoutParams.MATCH_PARENT));
			// スプラッシュ画像 (Unityの準備ができたら RemoveSplashView で消す)
			mSplashLayout = new LinearLayout(this);
			mSplashView = new ImageView(this);
			mSplashView.setImageResource(R.drawable.icon);
			mSplashLayout.addView(mSplashView, new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT));
			aUnityLayout.addView(mSplashLayout);
			isAlreadyInitialized = true;
		}
		catch (Exception ex) {
			Util.dLog(TAG, "onCreate");
			ex.printStackTrace();
		}

		// Creates the billing and deposit helpers before any purchase entry point can be called.
		initBilling();

		purchaseStatusText = findViewById(R.id.text_purchase_status);
		purchaseStatusText.setVisibility(View.GONE);
		HttpHelper.init(this, config);
		// When the user unlocks the device (ACTION_USER_PRESENT) and onPause has set soundResume
		// to 1, asks Unity's SoundManager to restore the BGM and clears the flag so this happens
		// only once. resumeUnitySound registers this receiver and onPause unregisters it.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					if (AppHelper.soundResume == 1) {
						UnityPlayer.UnitySendMessage("SoundManager",
						    "RestoreBgmFromNative", "");
						AppHelper.soundResume = 0;
					}

				}
			}
		};
		keyGuardMng = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		RegistrarHelper.init(this);

		CheatAppsChecker.init(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The SDK operator is optional; every lifecycle forward checks it for null first.
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Unity needs focus changes to pause or resume its own rendering and input.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The operator sees the new intent only when it exists and BaseSdkOperator.NewIntent is
		// set.
		if (BaseSdkOperator.mOperator != null && BaseSdkOperator.NewIntent) {
			BaseSdkOperator.mOperator.onNewIntent(intent);
		}
		super.onNewIntent(intent);
		// Replaces the stored intent, so the getIntent call in setSchemeParameterToPlayerPrefs
		// (run from onResume) sees the new URI.
		setIntent(intent);
	}

	/**
	 * Runs on every resume and registers the receiver each time; onPause unregisters it, so
	 * registrations stay paired.
	 */
	private void resumeUnitySound() {
		// キーガード解除済みならサウンド再開フラグを下ろし、解除通知の受信を登録する。
		if (!keyGuardMng.inKeyguardRestrictedInputMode()) {
			if (AppHelper.soundResume == 1) {
				AppHelper.soundResume = 0;
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onDestroy();

		// Releases the wake lock and tears down billing before super.onDestroy.
		ReleaseWakeLock();
		disposeBilling(); // 購入関連の処理を破棄
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on each resume so a URI delivered through onNewIntent is applied as well.
		setSchemeParameterToPlayerPrefs();
		HttpHelper.runDailyPresentChecker();

		// Tells the SDK layer which activity is in the foreground before the operator's onResume
		// runs.
		BaseSdkOperator.mCurActivity = this;
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onResume();
		try {
			// Exceptions from Unity's resume are logged and swallowed, so sound and the wake lock
			// are still handled afterwards.
			mUnityPlayer.resume();
		}
		catch (Exception ex) {
			Util.dLog(TAG, "onCreate");
			ex.printStackTrace();
		}
		resumeUnitySound();
		AcquireWakeLock();
	}

	/**
	 * Example: a VIEW intent whose scheme equals SCHEME, whose host ends with HOST and whose URI
	 * carries k=lt and v=1 stores "lt"→"1". With k=x, or with an empty or missing v, nothing is
	 * stored.
	 */
	private void setSchemeParameterToPlayerPrefs() {
		// URLスキーマで起動された場合
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				Util.dLog(TAG, "url=" + uri.toString());
				String scheme = uri.getScheme();
				String host = uri.getHost();
				// 特定の値だけ保存
				if (SCHEME.equals(scheme) && host != null && host.endsWith(HOST)) {
					String pKey = uri.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_KEY);
					String pValue = uri.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_VALUE);
					if (pKey != null && !pKey.isEmpty() && pValue != null && !pValue.isEmpty()) {
						if (SCHEME_ALLOWED_PREFS_KEY_LIST.contains(pKey)) {
							savePlayerPrefs(pKey, pValue);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a different Config type from the config field. The cast throws ClassCastException if
	 * the application object is not a ValdefenApplication.
	 */
	protected jp.valdefen.config.Config getConfig() {
		ValdefenApplication application = (ValdefenApplication) getApplication();
        return application.getConfig();
    }

	/**
	 * Writes to the preferences file named after the package, in private mode. commit() writes
	 * synchronously before returning.
	 */
	private void savePlayerPrefs(String key, String value) {
		Util.dLog(TAG, "savePlayerPrefs Key:" + key + " Value:" + value);
		Context context = getApplicationContext();
		SharedPreferences aPreferences = context.getSharedPreferences(
		    context.getPackageName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor aEditor = aPreferences.edit();

		aEditor.putString(key, value);
		aEditor.commit();
	}

	/**
	 * Returns the string "false" when the key is absent and "" when no preferences object is
	 * returned.
	 */
	private String loadPlayerPrefs(String key) {
		Context context = getApplicationContext();
		SharedPreferences aPreferences = context.getSharedPreferences(
		    context.getPackageName(), Context.MODE_PRIVATE);

		if (aPreferences == null)
			return "";

		return aPreferences.getString(key, "false");
	}

	@Override
	protected void onPause() {
		// Unregisters the receiver that resumeUnitySound registered, keeping registrations paired.
		unregisterReceiver(receiver);
		// Marks the sound as paused, so the unlock receiver knows it must restore the BGM.
		AppHelper.soundResume = 1;
		UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative",
		    "false");

		ReleaseWakeLock();

		super.onPause();
		// Unity is paused after super.onPause, and the operator is paused last.
		mUnityPlayer.pause();
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Unity is also resumed here, so both onStart and onResume call resume.
			mUnityPlayer.resume();
		}
		catch (Exception ex) {
			Util.dLog(TAG, "onStart");
			ex.printStackTrace();
		}
		AcquireWakeLock();
	}

	@Override
	protected void onStop() {
		// The wake lock is released whenever the activity leaves the screen.
		ReleaseWakeLock();
		super.onStop();
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The SDK operator is told about configuration changes after the Unity player.
		mUnityPlayer.configurationChanged(newConfig);
		if (BaseSdkOperator.mOperator != null)
			BaseSdkOperator.mOperator.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events (repeated keys or character strings) go straight to Unity; all
		// other key events use normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
			flag = mUnityPlayer.onKeyDown(keyCode, event);
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 時間制御用
			if (timer == 0) {
				timer = System.currentTimeMillis();
			}
			else {

				if (System.currentTimeMillis() - timer > LONG_PRESS_TIME) {
					flag = true;
				}
				else {// 連打判定

					timer = System.currentTimeMillis();
				}
			}

		}
		else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Clearing the timer makes the next MENU press start a new measurement.
		if (keyCode == KeyEvent.KEYCODE_MENU) {// Menu処理
			timer = 0; // 時間初期化
		}

		if (keyCode == KeyEvent.KEYCODE_BACK)
			return mUnityPlayer.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event goes to Unity, and its return value is used as the result.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic motion events, such as joystick or mouse events, also go only to Unity.
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Id of the last item added in onCreateOptionsMenu. onPrepareOptionsMenu looks this id up;
	 * with a single entry it is the QUIT item.
	 */
	private int menuID;

	/** メニュー構築 */
	@Override
	public boolean onCreateOptionsMenu(Menu iMenu) {
		// Labels are indexed by menu id. Ids start at 0, so QUIT uses label index 0.
		String[] aOptionsMenuLabels = getResources().getStringArray(
		    R.array.OptionsMenuLabels);
		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			menuID = OPTIONS_MENU_ID.get(aOptionsMenu);
			MenuItem aMenuItem = iMenu.add(Menu.NONE, menuID, Menu.NONE,
			    aOptionsMenuLabels[menuID]);
			aMenuItem.setIcon(OPTIONS_MENU_ICON.get(aOptionsMenu));
		}
		return super.onCreateOptionsMenu(iMenu);
	}

	/** メニューの動的変更(タイトルを変化させる) */
	@Override
	public boolean onPrepareOptionsMenu(Menu me) {
		// In shop mode the same item is titled as purchase history; otherwise it is titled as
		// quit.
		MenuItem item = me.findItem(menuID);
		// 課金の購入履歴か終了メニューか判断する
		if (AppHelper.getShopMode())
			item.setTitle(getString(R.string.menu_purchased_history));
		else
			item.setTitle(getString(R.string.menu_quit_app));
		return true;
	}

	/** メニュー押下時処理 */
	@Override
	public boolean onOptionsItemSelected(MenuItem iItem) {
		boolean aReturn = false;
		int aID = iItem.getItemId();

		// The id is mapped back to its enum entry. For QUIT, PrepareKillProcess runs only outside
		// shop mode. Either way the app then quits through the operator, or through System.exit(0)
		// when no operator is set.
		if (OPTIONS_MENU_VALUE.containsKey(aID)) {
			switch (OPTIONS_MENU_VALUE.get(aID)) {
			case QUIT: // 終了
				if (!AppHelper.getShopMode()) {
					AppHelper.PrepareKillProcess();
				}

				if (BaseSdkOperator.mOperator != null) {
					BaseSdkOperator.mOperator.quit();
				}
				else {
					System.exit(0);
				}

				break;
			default:
				break;
			}

			aReturn = true;
		}
		else {
			aReturn = super.onOptionsItemSelected(iItem);
		}

		return aReturn;
	}

	/**
	 * Ids are given in sequence from 0 in the static block below. A new enum constant without an
	 * id entry makes onCreateOptionsMenu throw NullPointerException when the null Integer is
	 * unboxed.
	 */
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(
	    EOptionsMenu.class);
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(
	    EOptionsMenu.class);
	/**
	 * Reverse lookup from menu id to entry. It is built from OPTIONS_MENU_ID, so the two maps
	 * always agree.
	 */
	private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
	static {
		int aCurrentID = 0;
		OPTIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);
		OPTIONS_MENU_ICON.put(EOptionsMenu.QUIT,
		    android.R.drawable.ic_menu_close_clear_cancel);

		for (EOptionsMenu aOptionsMenu : EOptionsMenu.values()) {
			OPTIONS_MENU_VALUE.put(OPTIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}
	}

	/**
	 * Skipped when the config's screen-lock mode is on. Repeated acquires do not stack because the
	 * lock is not reference counted.
	 */
	public void AcquireWakeLock() {

		if (!config.getScreenLockMode() && mWakeLock != null) {
			mWakeLock.acquire();
		}

	}

	/**
	 * Returns true only when a held lock was actually released.
	 */
	public boolean ReleaseWakeLock() {

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			return true;
		}
		return false;
	}

	/**
	 * Posts to the UI handler, so callers on other threads can toggle the loading text and
	 * progress bar. Views missing from the layout are skipped.
	 */
	public void setProgressBar(final boolean f) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView t = findViewById(R.id.textView1);
				ProgressBar p = findViewById(R.id.progressBar1);
				if (t != null) {
					if (f) {
						t.setVisibility(View.VISIBLE);
					}
					else {
						t.setVisibility(View.GONE);
					}
				}
				if (p != null) {
					if (f) {
						p.setVisibility(View.VISIBLE);
					}
					else {
						p.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Called once from onCreate. It creates the deposit and billing helpers, hands the billing
	 * helper to InAppBillingHelper, and clears the retry counters and the running flag.
	 */
	private void initBilling() {
		Util.dLog(TAG, "[IABV3] initBilling start");
		Util.dLog(TAG, NetworkHelper.getHost());
		// ↓↓↓ for IABV3
		this.mColoDepositHelper = new ValdefenDepositHelper(this);
		this.mBillingHelper = new IabHelper(this, AppConsts.getAppLicenseKey());
		mBillingHelper.enableDebugLogging(true);
		InAppBillingHelper.init(mBillingHelper, this);
		consumptionRetry = 0;
		depositRetry = 0;
		mBillingRunning = false;
		// ↑↑↑ for IABV3
	}

	/**
	 * Drops both helpers; only the billing helper needs dispose() before its reference is cleared.
	 */
	private void disposeBilling() {
		if (this.mBillingHelper != null) {
			this.mBillingHelper.dispose();
			this.mBillingHelper = null;
		}
		if (this.mColoDepositHelper != null) {
			this.mColoDepositHelper = null;
		}
	}

	// 未入金のものがあるかどうかをinventoryを問い合わせることでチェックする
	public void inappbillingStart(final String commodityCode) {
		// Does nothing while a flow is running. Otherwise it claims the flag and resets both
		// counters, and mGotInventoryListener picks the next step.
		if (!mBillingRunning) {
			mBillingRunning = true;
			consumptionRetry = 0;
			depositRetry = 0;
			this.checkInventory();
		}
	}

	/**
	 * restoreInventory 購入済みのアイテムをゲームに反映する。
	 * showErrorDialogがtrueのとき、インベントリにアイテムがないことがわかったときにダイアログを出す。
	 */
	public void restoreInventory(final boolean showErrorDialog) {
		// Uses the same sorting as mGotInventoryListener but never offers a new purchase. With
		// showErrorDialog, a spinner is shown on the UI thread first, and a failure or an empty
		// inventory is reported in a dialog.
		if (mBillingRunning) {
			Util.eLog(TAG, "[IABV3] Billing Process is already running");
		}
		else {
			mBillingRunning = true;
			consumptionRetry = 0;
			depositRetry = 0;
			IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result,
				    Inventory inventory) {
					Util.dLog(TAG, "[IABV3] onQueryInventoryFinished");
					if (result.isFailure()) {
						if (showErrorDialog)
							showSimpleDialog(R.string.payment_check_inventory_error_title,
							    R.string.payment_check_inventory_error_message,
							    R.string.dialog_button_ok);
						finishBillingRunning();
						return;
					}
					else {
						boolean hasPurchase = false;
						// Both lists are rebuilt on every query, and only purchases whose
						// developer payload is non-empty are kept.
						mPurchaseList.clear();
						List<Purchase> pl = inventory.getAllPurchases();
						if (pl != null && pl.size() > 0) {
							for (Purchase p : pl) {
								if (verifyDeveloperPayload(p)) {
									hasPurchase = true;
									mPurchaseList.add(p);
								}
							}
						}
						mUndepositedPurchaseList.clear();
						// Purchases the deposit helper has stored as not yet posted to the server.
						ArrayList<Purchase> undepositedPurchase = mColoDepositHelper.getUndepositedPurchase();
						if (undepositedPurchase != null
						    && undepositedPurchase.size() > 0) {
							for (Purchase p : undepositedPurchase) {
								if (verifyDeveloperPayload(p)) {
									mUndepositedPurchaseList.add(p);
								}
							}
						}
						Util.dLog(TAG, "[IABV3] onQueryInventoryFinished inventory check : "
						    + "has=" + hasPurchase + " size=" + mPurchaseList.size());
						// 入金すべきアイテムがあるかどうかを調べる
						if (mUndepositedPurchaseList.size() > 0) {
							String commodityCode = AppConsts.getProductNameById(
							    mUndepositedPurchaseList.get(0).getSku(), StartActivity.this);
							showDepositDialog(commodityCode);
						}
						// 未消費がpurchaseListに入っているので、消費する。
						else if (hasPurchase) {
							// The title shown comes from the SKU details of the first unconsumed
							// purchase.
							String commodityCode = inventory.getSkuDetails(
							    mPurchaseList.get(0).getSku()).getTitle();
							showConsumeDialog(commodityCode);
						}
						else {
							if (showErrorDialog)
								showSimpleDialog(R.string.payment_no_purchased_item_title,
								    R.string.payment_no_purchased_item_message,
								    R.string.dialog_button_ok);
							finishBillingRunning();
						}
						Util.dLog(TAG, "[IABV3] enabling dialog to select action.");
					}
				}
			};
			// The query is posted to the handler so the spinner is created on the UI thread before
			// the query starts.
			if (showErrorDialog) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// ローディング状態表示
						showProgressDialog2(0, R.string.payment_checking_inventory);
						mBillingHelper.queryInventoryAsync(gotInventoryListener);
					}
				});
			}
			else {
				Util.dLog(TAG, "[IABV3] restoreInventory start querying inventory");
				mBillingHelper.queryInventoryAsync(gotInventoryListener);
			}
		}
	}

	/**
	 * 
	 * @param titleId
	 *          タイトルリソースID
	 * @param messageId
	 *          メッセージリソースID
	 */
	public void showProgressDialog2(int titleId, int messageId) {
		// A zero resource id skips the title or the message. The dialog cannot be cancelled, so
		// only dismissProgressDialog2 removes it, normally through finishBillingRunning.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(this);
		if (titleId != 0)
			mProgressDialog.setTitle(titleId);
		if (messageId != 0)
			mProgressDialog.setMessage(getString(messageId));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Returns false when no spinner is showing, so it can be called on any exit path.
	 */
	public boolean dismissProgressDialog2() {
		if (mProgressDialog == null)
			return false;
		mProgressDialog.dismiss();
		mProgressDialog = null;
		return true;
	}

	/**
	 * Close, cancel and the terms button end the flow; the terms button first opens the terms URL
	 * in a VIEW intent. The positive button posts a deposit for each listed purchase, and each
	 * result goes to mDepositPostListener.
	 */
	public void showDepositDialog(String commodityCode) {
		String message = String.format(getString(R.string.dialog_message_terms_recovery), commodityCode);
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setTitle(R.string.dialog_title_terms_recovery);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.dialog_button_close,
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    finishBillingRunning();
			    }
		    });
		builder.setNeutralButton(
		    R.string.dialog_button_terms_conditions_check_contract,
		    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    Uri uri = Uri.parse(getString(R.string.url_terms));
				    Intent i = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(i);
				    finishBillingRunning();
			    }
		    });
		builder.setPositiveButton(
		    R.string.dialog_button_terms_conditions_exec,
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    // Each runnable keeps its own purchase reference, so clearing the list right
				    // after queuing does not affect the queued posts.
				    for (final Purchase p : mUndepositedPurchaseList) {
					    new Handler().post(new Runnable() {
						    @Override
						    public void run() {
							    mColoDepositHelper.postDepositAsync(p, mDepositPostListener);
						    }
					    });
				    }
				    mUndepositedPurchaseList.clear();
			    }
		    });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finishBillingRunning();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Same dialog shape as the deposit dialog, but the positive button consumes each unconsumed
	 * purchase. A successful consume then leads to a deposit post.
	 */
	public void showConsumeDialog(String commodityCode) {
		String message = String.format(getString(R.string.dialog_message_terms_recovery), commodityCode);
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setTitle(R.string.dialog_title_terms_recovery);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.dialog_button_close,
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    finishBillingRunning();
			    }
		    });
		builder.setNeutralButton(
		    R.string.dialog_button_terms_conditions_check_contract,
		    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    Uri uri = Uri.parse(getString(R.string.url_terms));
				    Intent i = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(i);
				    finishBillingRunning();
			    }
		    });
		builder.setPositiveButton(
		    R.string.dialog_button_terms_conditions_exec,
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    for (final Purchase p : mPurchaseList) {
					    new Handler().post(new Runnable() {
						    @Override
						    public void run() {
							    mBillingHelper.consumeAsync(p, mConsumeFinishedListener);
						    }
					    });
				    }
				    mPurchaseList.clear();
			    }
		    });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finishBillingRunning();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The result goes to mGotInventoryListener, which chooses among the deposit, consume and
	 * new-purchase dialogs.
	 */
	public void checkInventory() {
		Util.dLog(TAG, "[IABV3] checkInventory start querying inventory");
		mBillingHelper.queryInventoryAsync(mGotInventoryListener);
	}

	/**
	 * Three outcomes: undeposited purchases lead to the deposit dialog, unconsumed ones to the
	 * consume dialog, and none to a terms dialog for InAppBillingHelper.productName. Continuing
	 * from that dialog asks the server to prepare a deposit, and mDepositPrepareListener receives
	 * the result.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Util.eLog(TAG, "[IABV3] onQueryInventoryFinished problem : " + result);
				finishBillingRunning();
				return;
			}
			// 未入金リストと未消費リストのチェックを行って、入金処理または消費処理を行う。
			// レシートの検証はしない。
			else {
				boolean hasPurchase = false;
				mPurchaseList.clear();
				List<Purchase> pl = inventory.getAllPurchases();
				if (pl != null && pl.size() > 0) {
					for (Purchase p : pl) {
						if (verifyDeveloperPayload(p)) {
							hasPurchase = true;
							mPurchaseList.add(p);
						}
					}
				}
				mUndepositedPurchaseList.clear();
				ArrayList<Purchase> undepositedPurchase = mColoDepositHelper.getUndepositedPurchase();
				if (undepositedPurchase != null && undepositedPurchase.size() > 0) {
					for (Purchase p : undepositedPurchase) {
						if (verifyDeveloperPayload(p)) {
							mUndepositedPurchaseList.add(p);
						}
					}
				}
				// 入金すべきアイテムがあるかどうかを調べる
				if (mUndepositedPurchaseList.size() > 0) {
					String commodityCode = AppConsts.getProductNameById(
					    mUndepositedPurchaseList.get(0).getSku(), StartActivity.this);
					showDepositDialog(commodityCode);
				}
				// 未消費がpurchaseListに入っているので、消費する。
				else if (hasPurchase) {
					String commodityCode = inventory.getSkuDetails(
					    mPurchaseList.get(0).getSku()).getTitle();
					showConsumeDialog(commodityCode);
				}
				// 未処理の購入がないので、利用規約を表示してから購入準備を行う。
				else {
					String message = String.format(
					    getString(R.string.dialog_message_terms_conditions),
					    InAppBillingHelper.productName);
					AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
					builder.setTitle(R.string.dialog_title_terms_conditions);
					builder.setMessage(message);
					builder.setNegativeButton(R.string.dialog_button_cancel,
					    new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
							    finishBillingRunning();
						    }
					    });
					builder.setNeutralButton(
					    R.string.dialog_button_terms_conditions_check_contract,
					    new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
							    Uri uri = Uri.parse(getString(R.string.url_terms));
							    Intent i = new Intent(Intent.ACTION_VIEW, uri);
							    startActivity(i);
							    finishBillingRunning();
						    }
					    });
					builder.setPositiveButton(
					    R.string.dialog_button_terms_conditions_continue,
					    new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
							    // The prepare call is posted to the handler rather than run inside
							    // the click callback.
							    new Handler().post(new Runnable() {
								    @Override
								    public void run() {
									    mColoDepositHelper.prepareDepositAsync(
									        InAppBillingHelper.getProductId(), mDepositPrepareListener);
								    }
							    });
						    }
					    });
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finishBillingRunning();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}
	};

	/**
	 * On success, the purchase is stored as undeposited before it is posted, so later inventory
	 * checks can read it back through getUndepositedPurchase. Response code 8 ends the flow with
	 * the delayed-purchase message and no retry.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				consumptionRetry = 0;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mColoDepositHelper.addUndepositedPurchase(purchase);
						mColoDepositHelper.postDepositAsync(purchase,
						    mDepositPostListener);
					}
				});
			}
			else {
				Util.eLog(TAG, "[IABV3] Consumption failed. consume item " + result);
				if (result.getResponse() == 8) {
					showSimpleDialog(R.string.network_error,
					    R.string.network_purchase_delay, R.string.ok);
					finishBillingRunning();
				}
				else {
					// Retry example with a limit of 3: the first failure makes the count 1 and
					// retries, the second makes it 2 and retries, and the third makes it 3, which
					// shows the error and stops. That gives at most three attempts.
					consumptionRetry++;
					if (consumptionRetry < IABV3_API_RETRY_LIMIT && purchase != null) {
						Util.eLog(TAG, "[IABV3] Consumption finished. retry "
						    + purchase + "  retry=" + consumptionRetry);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
							}
						});
					}
					else {
						showSimpleDialog(R.string.network_error,
						    R.string.network_error_occurred, R.string.ok);
						finishBillingRunning();
					}
				}
			}
			return;
		}
	};

	/**
	 * A failed purchase, or one with an empty developer payload, ends the flow with an error
	 * dialog. Otherwise the purchase is consumed on the handler and mConsumeFinishedListener
	 * receives the result.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			if (result.isFailure()) {
				showSimpleDialog(R.string.network_error,
				    R.string.network_purchase_error, R.string.dialog_button_ok);
				finishBillingRunning();
				return;
			}
			else if (!verifyDeveloperPayload(purchase)) {
				showSimpleDialog(R.string.network_error,
				    R.string.network_purchase_error, R.string.dialog_button_ok);
				finishBillingRunning();
				return;
			}
			else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
				});
			}
		}
	};

	/**
	 * On success, starts the purchase flow for the item id from the server, with request code
	 * 10001 and the server's payload. The payload comes back as the developer payload checked in
	 * mPurchaseFinishedListener, and the activity result is routed through onActivityResult to
	 * mBillingHelper.
	 */
	ValdefenDepositHelper.PrepareDepositFinishedListener mDepositPrepareListener = new ValdefenDepositHelper.PrepareDepositFinishedListener() {
		@Override
		public void onPrepareDepositFinished(ValdefenDepositHelper.PrepareResult result) {
			if (result.getSuccess()) {
				mBillingHelper.launchPurchaseFlow(StartActivity.this,
				    result.getItemId(), IabHelper.ITEM_TYPE_INAPP, 10001, mPurchaseFinishedListener,
				    result.getPayload());
			}
			else {
				Util.eLog(TAG, "[IABV3] Prepare deposit failed. Show Error.");
				showSimpleDialog(result.getErrorTitle(), result.getErrorMessage(),
				    R.string.ok);
				finishBillingRunning();
			}
			return;
		}
	};

	/**
	 * Three branches. A successful post with a valid status shows a toast and a dialog, sends the
	 * product id to Unity's ShopReceiver and ends the flow. An already-cancelled result shows a
	 * toast and ends the flow. Any other result retries with the same three-attempt rule used for
	 * consumption.
	 */
	ValdefenDepositHelper.PostDepositFinishedListener mDepositPostListener = new ValdefenDepositHelper.PostDepositFinishedListener() {
		@Override
		public void onPostDepositFinished(final ValdefenDepositHelper.PostDepositResult result) {
			Util.dLog(TAG, "Resultcode:" + result.getStatusCode());
			if (result.getSuccess() && result.isValidStatusCode()) {
				depositRetry = 0;
				String title = AppConsts.getProductNameById(
				    result.getPurchasedSku(), StartActivity.this);
				String message;
				// When no product name is found for the SKU, the generic purchase message is used
				// instead.
				if (title != null){
					message = String.format(
					    getString(R.string.notification_purchase_item),
					    title);
				}
				else {
					message = getString(R.string.notification_purchase_item_default);
				}
				Toast.makeText(StartActivity.this, message,
				    Toast.LENGTH_LONG).show();
				UnityPlayer.UnitySendMessage("ShopReceiver", "buyItem",
				    InAppBillingHelper.getProductId());
				new AlertDialog.Builder(StartActivity.this)
				    .setTitle(R.string.notification_purchase_title)
				    .setMessage(message).setPositiveButton(R.string.ok, null).create()
				    .show();
				finishBillingRunning();
			}
			else if (result.getSuccess() && result.isAlreadyCancelled()) {
				String title = AppConsts.getProductNameById(
				    result.getPurchasedSku(), StartActivity.this);
				String message = getString(R.string.notification_purchase_already_cancelled);
				Toast.makeText(StartActivity.this, message,
				    Toast.LENGTH_LONG).show();
				finishBillingRunning();
			}
			else {
				depositRetry++;
				Util.eLog(TAG, "[IABV3] Post deposit failed. retrying... : "
				    + depositRetry);
				if (depositRetry < IABV3_API_RETRY_LIMIT
				    && result.getPurchase() != null) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mColoDepositHelper.postDepositAsync(result.getPurchase(),
							    mDepositPostListener);
						}
					});
				}
				else {
					showSimpleDialog(R.string.network_error,
					    R.string.network_error_occurred, R.string.dialog_button_ok);
					finishBillingRunning();
				}
			}
			return;
		}
	};

	/**
	 * The only button has no listener, so pressing it just closes the dialog.
	 */
	private void showSimpleDialog(int titleId, int messageId,
	    int positiveButtonStrId) {
		new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
		    .setPositiveButton(positiveButtonStrId, null).create().show();
	}

	/**
	 * Sending an empty product id to ShopReceiver.buyItem tells Unity the flow ended without
	 * granting anything; the flag is cleared last.
	 */
	private void finishBillingRunning() {
		dismissProgressDialog2();
		UnityPlayer.UnitySendMessage("ShopReceiver", "buyItem", "");
		mBillingRunning = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When BaseSdkOperator.ActivityResult is set and an operator exists, the operator gets
		// every result, and the billing helper sees none of them.
		if (BaseSdkOperator.ActivityResult && BaseSdkOperator.mOperator != null) {
			BaseSdkOperator.mOperator.onActivityResult(requestCode, resultCode,
			    data);
		}
		else if (requestCode == AFFILIATE_BROWSER_REQUEST_CODE
		    && resultCode == RESULT_CANCELED) {
			Util.dLog(TAG, "Referrer browser result");
			AppHelper.ProcessKillCommit();
		}
		else if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Util.dLog(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Only checks that a payload exists. Example: a null purchase, a null payload or "" returns
	 * false, and any other string returns true.
	 */
	protected boolean verifyDeveloperPayload(Purchase p) {
		if (p == null) {
			return false;
		}
		String payload = p.getDeveloperPayload();
		return payload != null && !payload.isEmpty();
	}

	public void signin() {
		// 何もしないのでOK
	}

	public void connect() {
		// 何もしないのでOK
	}

	/**
	 * Always returns false, matching the sign-in and connect methods, which do nothing.
	 */
	public boolean isConnected() {
		return false;
	}

	public void showAchievementsList() {
		// 何もしないのでOK
	}

	public void unlockAchievement(String achievementId) {
		// 何もしないのでOK
	}

	/**
	 * Sends "{}" to NativeReceiver only when the list is empty; a non-empty list sends nothing,
	 * and a null list throws NullPointerException.
	 */
	public void syncUnlockedAchievements(List<String> aUnityUnlockedIdList) {
		if (aUnityUnlockedIdList.isEmpty()) {
			UnityPlayer.UnitySendMessage("NativeReceiver",
			    "onAchievementSyncUnlocked", "{}");
		}
	}
}
