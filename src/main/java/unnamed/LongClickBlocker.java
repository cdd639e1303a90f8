/*
 * Installed as the web view's long-click listener; reporting each long click as handled stops the
 * view's default long-press behaviour.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.WebViewIF;

public final class LongClickBlocker implements View.OnLongClickListener {
	private WebViewIF webView;
	public LongClickBlocker(WebViewIF webView) {
		this.webView = webView;
	}
	// Consumes every long click.
	@Override
	public final boolean onLongClick(View view) {
		return true;
	}
}
