/*
 * Runnable that runs a script in a WebView by loading it as a "javascript:" URL, so the call can
 * be posted to the view's thread.
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class EvalScriptTask implements Runnable {
	private WebViewIF owner;
	private WebView webView;
	private String script;
	public EvalScriptTask(WebViewIF owner, WebView webView, String script) {
		this.owner = owner;
		this.webView = webView;
		this.script = script;
	}
	@Override
	public final void run() {
		this.webView.loadUrl("javascript:" + this.script);
	}
}
