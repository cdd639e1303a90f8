/*
 * Receives the result of a script evaluated in the web view and forwards it to a named JavaScript
 * function through the host, tagged with the view id and with double quotes backslash-escaped;
 * without a callback name the result is dropped.
 */
package unnamed;

import android.webkit.ValueCallback;

import com.lanrino.ioioscript.WebViewIF;

public final class ScriptResultCallback implements ValueCallback {
	private WebViewIF webView;
	private String callback;
	public ScriptResultCallback(WebViewIF webView, String callback) {
		this.webView = webView;
		this.callback = callback;
	}
	private void sendResult(String str) {
		if (this.callback != null) {
			String escaped = str.replace("\"", "\\\"");
			this.webView.host.callJsFunction(this.webView.viewId, this.callback, escaped);
		}
	}
	@Override
	public final void onReceiveValue(Object value) {
		sendResult((String)value);
	}
}
