package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.lanrino.ioioscript.WebViewIF;

/**
 * An action mode that shows nothing, handed out instead of the text selection bar when a web view
 * has the "noactionbar" option.
 */
public final class EmptyActionMode extends ActionMode {
	private WebViewIF webView;
	private CharSequence title, subtitle;
	private View customView;
	public EmptyActionMode(WebViewIF webView) {
		this.webView = webView;
	}
	@Override
	public final void setTitle(CharSequence title) { this.title = title; }
	@Override
	public final void setTitle(int resId) { this.title = webView.getContext().getString(resId); }
	@Override
	public final void setSubtitle(CharSequence subtitle) { this.subtitle = subtitle; }
	@Override
	public final void setSubtitle(int resId) { this.subtitle = webView.getContext().getString(resId); }
	@Override
	public final void setCustomView(View view) { customView = view; }
	@Override
	public final void invalidate() {}
	@Override
	public final void finish() {}
	@Override
	public final Menu getMenu() { return null; }
	@Override
	public final CharSequence getTitle() { return title; }
	@Override
	public final CharSequence getSubtitle() { return subtitle; }
	@Override
	public final View getCustomView() { return customView; }
	@Override
	public final MenuInflater getMenuInflater() { return new MenuInflater(webView.getContext()); }
}
