package jp.valdefen.wcat;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/** WebView の JavaScript から "Unity" として呼ばれ、Unity のゲームオブジェクトへメッセージを送る */
public class WebViewPluginInterface {
	private final String gameObject;

	public WebViewPluginInterface(String gameObject) {
		this.gameObject = gameObject;
	}

	@JavascriptInterface
	public void call(String message) {
		UnityPlayer.UnitySendMessage(gameObject, "CallFromJS", message);
	}
}
