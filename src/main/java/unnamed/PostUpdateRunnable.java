package unnamed;

import com.lanrino.ioioscript.WebViewIF;

/**
 * Reloads a child web view on the UI thread when its page asks for it ("wgl:reload").
 */
public final class PostUpdateRunnable implements Runnable {
	private WebViewIF webView;
	public PostUpdateRunnable(WebViewIF webView) {
		this.webView = webView;
	}
	@Override
	public final void run() {
		// Posted to the view, so it runs on the UI thread.
		this.webView.reloadPage();
	}
}
