/*
 * Collects static helpers that act on a stored StartActivity: quit and invitation dialogs, URL and
 * browser launches, screen flags, package, memory and asset queries, and a one-time
 * install-referrer browser launch. init must run first to store the activity and create the
 * Handler, and setConfig must run before any method that reads config; otherwise those calls throw
 * NullPointerException. Work that touches dialogs or the window is posted with runOnUiThread. The
 * static flags isQuitDialogOpened and isShowingDialog keep at most one of each dialog open, and
 * every button and cancel path of that dialog resets its flag.
 */
package jp.valdefen.wcat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import jp.valdefen.util.Util;

public class AppHelper {
	/**
	 * Assigned in init through a cast, so init throws ClassCastException unless it receives a
	 * StartActivity. Every helper that touches the UI dereferences this field.
	 */
	public static StartActivity activity;
	/**
	 * The wcat Config given to setConfig. It is a different class from the
	 * jp.valdefen.config.Config read in GetInstallReferrerAtInstall.
	 */
	private static Config config;

	private static String version;
	private static boolean shopMode = false;
	/**
	 * Set before the dialog is posted, so a second call, even one arriving before the first dialog
	 * is built, is ignored until a button or a cancel clears it.
	 */
	private static boolean isShowingDialog = false;
	/**
	 * Plays the same role for quit. Because it is public, code outside this class can also read or
	 * clear it.
	 */
	public static boolean isQuitDialogOpened = false;
	public static int soundResume = 0;
	
	private static Handler handler;

	public static void init(Activity ac) {
		activity = (StartActivity) ac;
		// Reset first, so a failed package lookup leaves an empty string rather than the value
		// from an earlier init.
		version = "";
		try {
			PackageInfo info = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// new Handler() binds to the calling thread's Looper, so init must run on a thread that
		// has one, normally the main thread.
		handler = new Handler();
	}
	
	public static void setShopMode(boolean flag) {
		shopMode = flag;
	}
	
	public static boolean getShopMode() {
		return shopMode;
	}

	public static void setConfig(Config conf) {
		config = conf;
	}
	
	public static String getScreenLockMode() {
		// Returns the text "true" or "false" rather than a boolean, matching the strings that
		// setScreenLockMode accepts.
		return (config.getScreenLockMode() ? "true" : "false");
	}
	
	public static void setScreenLockMode(String flag) {
		// Only the exact lowercase "true" locks. Any other text, including "True", unlocks, and a
		// null flag throws. Locking releases the activity's wake lock and unlocking acquires it.
		boolean lock = flag.equals("true");
		config.setScreenLockMode(lock);
	    if (lock) {
	    	activity.ReleaseWakeLock();
	    }
	    else {
	    	activity.AcquireWakeLock();
	    }
	}

	public static int getSoundResume() {
		return soundResume;
	}
	
	public static int isAdsRemoved() {
		// Inverts the config flag into an int: 1 when the ad view is disabled, 0 when it is
		// enabled.
		return config.getEnableAdView() ? 0 : 1;
	}
	
	public static String getApplicationBootTime(){
		return config.getLastBootTime(false);
	}

	/*
	 * Lets the SDK operator handle quitting when it does so itself,
	 * otherwise asks the user with a dialog.
	 */
	public static void quit() {
		if(BaseSdkOperator.mOperator != null && BaseSdkOperator.SelfQuit) {
			BaseSdkOperator.mOperator.quit();
		} else if (isQuitDialogOpened == false){
			// Set on the calling thread before posting, so repeated calls in the gap before the
			// dialog appears do not stack dialogs.
			isQuitDialogOpened = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
					alertBuilder.setTitle(activity.getString(R.string.dialog_title_quit_fullname));
					alertBuilder.setMessage(activity.getString(R.string.dialog_message_quit));
					alertBuilder.setPositiveButton(activity.getString(R.string.dialog_button_quit), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isQuitDialogOpened = false;
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					});
					alertBuilder.setNegativeButton(activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Util.dLog(null,"Cancel");
							isQuitDialogOpened = false;
						}
					});
					// Cancelling, for example with the back key, runs no button handler, so the
					// flag must also be cleared here. Otherwise every later quit call would be
					// ignored.
					alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Util.dLog(null,"Back key Cancel");
							isQuitDialogOpened = false;
						}
					});
					
					AlertDialog alertDialog = alertBuilder.create();
					alertDialog.show();
				}
			});
		}
	}
	public static void ShowInvitationCodeView(final String Title, final String Description, final String ShowText) {
		if (isShowingDialog == false) {
			isShowingDialog = true;
			activity.runOnUiThread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					// A null key listener blocks typing while the code stays visible in the field.
					EditText editText = new EditText(activity);
					editText.setText(ShowText);
					editText.setKeyListener(null);

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
					alertBuilder.setTitle(Title);
					alertBuilder.setMessage(Description);
					alertBuilder.setView(editText);
					
					alertBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShowingDialog = false;
						}
					});

					alertBuilder.setNeutralButton(R.string.dialog_button_copy, new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ClipData and android.content.ClipboardManager exist only from API
							// 11. Older devices fall back to the deprecated
							// android.text.ClipboardManager, which takes plain text.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
							{
								ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							    ClipData clip = ClipData.newPlainText("InvitationCode", ShowText);
							    clipboard.setPrimaryClip(clip);
							}
					        else{
					            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
					            clipboard.setText(ShowText);
					        }						    					
							isShowingDialog = false;
							Toast.makeText(activity.getApplicationContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
						}
					});

					alertBuilder.setPositiveButton(R.string.invite_mail_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_mail_title));
							// String.format fills the invite_mail_body template with the code, and
							// the chooser lets the user pick the app that sends it.
							String mailBody = String.format(activity.getString(R.string.invite_mail_body), ShowText);
	
							emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
							activity.startActivity(Intent.createChooser(emailIntent, "Mail"));
							isShowingDialog = false;
						}
					});

					// No button handler runs on cancel, so the flag is cleared here as well.
					alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isShowingDialog = false;
						}
					});

					AlertDialog alertDialog = alertBuilder.create();
					// Touches outside the dialog do not dismiss it, so it closes only through a
					// button or a cancel such as the back key, and each of these clears
					// isShowingDialog.
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				}
			});
		}	
	}
	public static void PrepareKillProcess() {
		// Sends ApplicationTerminate, with an empty argument, to the Unity object PlayerStatus. It
		// does not end the process; ProcessKillCommit does that.
		activity.mUnityPlayer.UnitySendMessage("PlayerStatus", "ApplicationTerminate", "");
	}

	public static void ProcessKillCommit(){
		// The activity is finished before the process is killed. killProcess on the app's own pid
		// stops it, so nothing placed after this call can be relied on to run.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static String getLocale() {
		// Returns the country part of the configuration locale, not the language: for example "JP"
		// for ja_JP, and an empty string when the locale has no country.
		String locale = activity.getResources().getConfiguration().locale.getCountry();
			
		Util.dLog("CLIENT LOCALE", locale);
		
		return locale;
	}

	public static String GetInstallReferrerAtInstall() {
		String aReferrer = "";
		// Returns "" unless the application object is a ValdefenApplication, whose Config supplies
		// getReferrerAtInstalled.
		if(activity.getApplicationContext() instanceof ValdefenApplication)
		{
			jp.valdefen.config.Config config = ((ValdefenApplication)activity.getApplicationContext()).getConfig();
			aReferrer = config.getReferrerAtInstalled();
		}
		return aReferrer;
	}
	
	/*
	 *  check if an affiliate tracking param exists in the install referrer
	 * 
	 *  NOTE:
	 *  when the "c" parameter is within a tracked range,
	 *  func opens the browser with the tracking page
	 *  and gets back the result with onActivityResult
	 */
	public static boolean CheckReferrerSendToAppBrowser(){
		
		String aReferrer = GetInstallReferrerAtInstall();
				
		Util.dLog("REFERRER - CHECKSTATE : ", aReferrer);
		
		String aParam = "";
		String pParam = "";
		String cParam = "";
		
		// A string with no '&' yields one element, so an empty referrer produces a single empty
		// key that matches nothing. Each param is split on every '=', so the value is only the
		// text between the first and second '='.
		String[] query = aReferrer.split("&");
		for (String param : query) {
		    String[] pair = param.split("=");
		    // A decoding error drops only that pair. A key that appears again later overwrites the
		    // earlier value.
		    try{
		        String key = URLDecoder.decode(pair[0], "UTF-8");
		        String value = "";
		        if (pair.length > 1) {
		            value = URLDecoder.decode(pair[1], "UTF-8");
		        }
		        
		        if(key.equals("a")){aParam = value;}
		        else if(key.equals("p")){pParam = value;}
		        else if(key.equals("c")){cParam = value;}
		    }
		    catch(UnsupportedEncodingException | IllegalArgumentException e){}
		}
		// Joined only for the log line: for a=x, p=y, c=4123 it logs x:y:4123.
		String bindStr = aParam + ":" + pParam + ":" + cParam;
		Util.dLog("UserManager", "SetPromotionCode " + bindStr);
		
		try{
			// Example: c=4123 falls in 4000..4999 and opens the first tracking page, c=6500 opens
			// the second, and c=5000 returns false. An empty or non-numeric c throws
			// NumberFormatException and also returns false.
			int cValue = Integer.valueOf(cParam);
			/* c has predefined value */
			if(4000 <= cValue && cValue <= 4999) return BootAffiliateBrowser(false);
			if(6000 <= cValue && cValue <= 6999) return BootAffiliateBrowser(true);
		}
		catch(NumberFormatException e){
			/* c value not exists OR c not a number */
		}
		
		return false;
	}
	
	public static boolean BootAffiliateBrowser(boolean is6000){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// One-shot guard kept in the default SharedPreferences. Once it is true, the method
		// returns false without opening anything.
		boolean isAlreadyBooted = prefs.getBoolean("ALREADY_REFERRER_SENT", false);
		if(isAlreadyBooted == false){
			String aReferrer = GetInstallReferrerAtInstall();
			String referrerParam = "";
			try{
				// The whole raw referrer is URL-encoded as one query value. If encoding fails, the
				// parameter stays empty and the page is still opened.
				referrerParam = URLEncoder.encode(aReferrer, "utf-8");
			}catch(UnsupportedEncodingException e){
			}
			// is6000 selects between the two tracking pages. CheckReferrerSendToAppBrowser passes
			// true for a c value in 6000..6999.
			String openUrl = "http://ad-tracker.example/ad/" + (is6000 ? "cnt2_wcat.php" : "cnt_wcat.php") +"?referrer=" + referrerParam;
			if(openUrl != null)
			{
				// set first
				prefs.edit().putBoolean("ALREADY_REFERRER_SENT", true).commit();
				// boot browser
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The flag was written with commit(), which is synchronous, before this launch. So
				// if the launch throws, or the process dies while the browser is open, the page is
				// not opened again.
				activity.startActivityForResult(intent, StartActivity.AFFILIATE_BROWSER_REQUEST_CODE);
				return true;
			}
		}
		return false;
	}
	
	/*
	 * this opens URL natively
	 */
	public static void OpenURL(String linkURI) {
		// Uri.parse does not validate the text. If no installed app handles the VIEW intent,
		// startActivity throws ActivityNotFoundException to the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURI));
		activity.startActivity(intent);
	}
	
	/*
	 * this boots browser natively
	 */
	public static void BootBrowserIntent(String link){
		// Builds the same intent as OpenURL and fails the same way when no app can handle the
		// link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		activity.startActivity(intent);
	}

	/**
	 * Returns 1 only when a non-system app with exactly this package name is installed; otherwise
	 * it returns 0.
	 */
	public static int checkInstallPackage(String package_name) {
		int isInstall = 0;
		// get all application packages
		List<ApplicationInfo> appList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		// loop app list for target package check
		for (ApplicationInfo app_info : appList) {
			// Bitwise test of FLAG_SYSTEM: apps with that flag are skipped even when their name
			// matches, so they count as not installed.
			if ((app_info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				if (package_name.equals(app_info.packageName)) {
					isInstall = 1;
					break;
				}
			}
		}

		return isInstall;
	}

	/*
	 * return type of purchase
	 */
	public static int getPurchaseType(){
		// Fixed at 0. publishInstallToFacebook returns false for any non-zero value.
		return 0;
	}

	/*
	 * whether the install should be published to facebook
	 */
	public static boolean publishInstallToFacebook(){
		// check package name
		if(activity.getPackageName().equals("jp.valdefen.wcat") == false){
			Log.d("AppHelper", "SKIP, package name is not jp.valdefen.wcat");
			return false;
		}
		// check purchase type
		int purchase_id = getPurchaseType();
		if(purchase_id != 0){
			Log.d("AppHelper", "PURCHASE TYPE");
			return false;
		}

		Log.d("AppHelper", "CALL FACEBOOK LIB");
		return true;
	}

	/**
	 * Window flags must be changed on the UI thread, hence the post. FLAG_KEEP_SCREEN_ON holds
	 * only while this window is visible.
	 */
	public static void SetKeepScreenOn() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("AppHelper", "SetKeepScreenOn Add");
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	/**
	 * Undoes SetKeepScreenOn; clearing a flag that is not set has no effect.
	 */
	public static void ClearKeepScreenOn() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("AppHelper", "SetKeepScreenOn Clear");
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static boolean FileExists(String filePath) {
		try {
			// AssetManager.list returns a directory's children, and an empty array for a plain
			// file or a missing path. A non-empty result means a directory, which counts as
			// existing; for a missing path, open() throws IOException and the method returns
			// false.
			String[] files = activity.getAssets().list(filePath);
			if (files.length == 0) {
				// list() is empty for a file: it exists when it opens
				activity.getAssets().open(filePath).close();
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}
	
	public static String getPackageName(){
		return activity.getPackageName();
	}

	public static long getAvailableMemory(){
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null){
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// availMem is in bytes, so dividing by 1024 gives KiB: for example, 3221225472 bytes
			// returns 3145728. Returns 0 when the activity service is unavailable.
			return mi.availMem / 1024L;
		}
		return 0L;
	}

	public static byte[] getAssetsImmediate(String filePath){
	    InputStream src;
	    byte[] buf;
	    try{
	        // The buffer is sized from available() and filled by one read() call. Any exception,
	        // including a missing asset, is printed and becomes a zero-length array, so callers
	        // never get null but cannot tell a failure from an empty file.
	        src = activity.getResources().getAssets().open(filePath);
	        int len = src.available();
	        buf = new byte[len];
	        src.read(buf);
	        src.close();
	    }catch(Exception e){
	        e.printStackTrace();
	        buf = new byte[0];
	    }
	    return buf;
	}
}
