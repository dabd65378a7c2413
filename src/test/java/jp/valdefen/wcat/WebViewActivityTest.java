package jp.valdefen.wcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends WcatTestCase {
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pageIsLoadedWithCookiesAndClosingTellsUnity() {
		launch();
		Intent intent = new Intent(activity, WebViewActivity.class).putExtra("url", "https://news.example.com/static/news.html")
		    .putExtra("cookie", "sid=abc;lang=en").putExtra("margin_top", 40).putExtra("gameobject", "WebViewObject");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = findWebView(web.getWindow().getDecorView());
		assertEquals("https://news.example.com/static/news.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(40, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
		assertTrue(CookieManager.getInstance().getCookie("news.example.com").contains("sid=abc"));

		((WebViewPluginInterface) shadowOf(webView).getJavascriptInterface("Unity")).call("opened");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(java.util.List.of("WebViewObject.CallFromJS(opened)", "WebViewObject.CallFromJS(closewindow)"),
		    unityMessages().subList(unityMessages().size() - 2, unityMessages().size()));
		assertTrue(web.isFinishing());
	}
}
