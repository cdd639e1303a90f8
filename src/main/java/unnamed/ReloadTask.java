/*
 * Runnable that reloads the WebViewIF's current page when run, for posting to its thread.
 */
package unnamed;

import com.lanrino.ioioscript.WebViewIF;

public final class ReloadTask implements Runnable {
	private WebViewIF webView;
	public ReloadTask(WebViewIF webView) {
		this.webView = webView;
	}
	@Override
	public final void run() {
		this.webView.reloadPage();
	}
}
