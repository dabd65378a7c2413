/*
 * Shows a web page inside a full-screen activity launched with "url" and "cookie" extras, after
 * first copying the cookies into the WebView's cookie store for that page's host. Page navigation
 * and resource loads are watched by one URL rule, and any URL outside the image, static or
 * opinion-page paths closes the activity at once. A transparent button behind the WebView and the
 * back key both close it through closeWebView, which first sends "closewindow" to the plugin
 * interface. That interface is also exposed to page scripts as "Unity".
 */
package jp.valdefen.wcat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

/**
 * WebView の表示と、Cookieの同期を行います.
 */
public class WebViewActivity extends Activity {

	/** WebViewによるWeb画面表示用のWebView */
	private WebView mWebView;

	private WebViewPluginInterface webviewPluginInterface;

	/** WebView連携コンポーネントの格納 */
	private FrameLayout layout = null;

	/**
	 * 生成処理。
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		String cookie = intent.getStringExtra("cookie");
		String url = intent.getStringExtra("url");

		// Cookieの同期処理
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		String[] cookies = cookie.split(";");
		String domain = url.substring(0, url.indexOf("/", 10));
		domain = domain.replace("http://", "").replace("https://", "");
		// Each ";"-separated piece is set as its own cookie for that host, so the page request
		// made by loadUrl below sends them.
		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(domain, cookies[i]);
		}
		// Flushes the cookies from memory to storage before the WebView is created and loads the
		// page.
		CookieSyncManager.getInstance().sync();

		// WebView の生成
		mWebView = new WebView(this);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		if (layout == null) {
			layout = new FrameLayout(this);
			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
		}
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		layout.addView(mWebView, frameLayoutParam);
		// These margins shrink the WebView inside the full-size layout, leaving a border where the
		// transparent close button below is not covered.
		FrameLayout.LayoutParams mWebViewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		mWebViewParam.setMargins(
				intent.getIntExtra("margin_left", 0),
				intent.getIntExtra("margin_top", 0),
				intent.getIntExtra("margin_right", 0),
				intent.getIntExtra("margin_bottom", 0));
		mWebView.setLayoutParams(mWebViewParam);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			// 画像・静的ファイル・ご意見ページ以外のURLでは画面を閉じる
			boolean isFinishUrl(String url) {
				// The match is by substring anywhere in the URL, so a query string or another host
				// that contains one of these paths also counts as allowed.
				if (url.indexOf("/img/") >= 0 || url.indexOf("/static/") >= 0 || url.indexOf("help/opinion") >= 0) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Returning true cancels the navigation as well as closing the activity; allowed
				// URLs return false and load normally.
				if (isFinishUrl(url) == true) {
					finish();
					ret = true;
				}
				return ret;
			};

			@Override
			public void onLoadResource(WebView view, String url) {
				// This also runs for sub-resources such as scripts and stylesheets, so one
				// disallowed resource on an allowed page closes the activity.
				if (isFinishUrl(url) == true) {
					finish();
				} else {
					super.onLoadResource(view, url);
				}
			}

			/*
			 * UrlがFinishUrlだった場合は、Finishするように変更
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isFinishUrl(url) == true) {
					finish();
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		// The "gameobject" extra is passed to the plugin interface, which page scripts reach under
		// the name "Unity".
		webviewPluginInterface = new WebViewPluginInterface(intent.getStringExtra("gameobject"));
		mWebView.addJavascriptInterface(webviewPluginInterface, "Unity");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		mWebView.loadUrl(url);

		RelativeLayout rootLayout = new RelativeLayout(this);
		FrameLayout mRootView = new FrameLayout(this);
		// Invisible through both a transparent background and zero alpha, yet it still takes
		// clicks.
		Button close_button = new Button(this);
		close_button.setBackgroundColor(Color.argb(0, 0, 0, 0));
		close_button.setAlpha(0.0f);
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebView();
			}
		});
		// Added to mRootView before layout, so layout is drawn over it and it only shows through
		// where the WebView's margins leave space.
		mRootView.addView(close_button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		rootLayout.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mRootView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Activity内で扱うViewの設定
		setContentView(rootLayout);
		layout.requestFocus();
		mWebView.requestFocus();
		super.onCreate(savedInstanceState);
	}

	void closeWebView(){
		// Unity側に通知
		webviewPluginInterface.call("closewindow");
    	// Unity is sent "closewindow" before finish, so the notice goes out even though the
    	// activity then ends.
    	finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The key event is still passed to super, which also handles back.
			closeWebView();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity itself is torn down.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		// Casts UnityPlayer.currentActivity to StartActivity, so it relies on that activity being
		// the current Unity one, and passes the new configuration on to its Unity player.
		super.onConfigurationChanged(newConfig);
		// Unity の Activity から Configuration の変更を通知する
		((StartActivity)UnityPlayer.currentActivity).mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent only replaces what getIntent returns; onCreate does not run again, so the
		// cookies and the loaded page stay as they were.
		super.onNewIntent(intent);
		// インテント再設定
		setIntent(intent);
	}

}
