/*
 * Runnable that loads a URL into a WebView when run, so the load can be posted to the view's
 * thread.
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class WebViewLoadUrlTask implements Runnable {
	private WebViewIF owner;
	private WebView webView;
	private String url;
	public WebViewLoadUrlTask(WebViewIF owner, WebView webView, String url) {
		this.owner = owner;
		this.webView = webView;
		this.url = url;
	}
	@Override
	public final void run() {
		this.webView.loadUrl(this.url);
	}
}
