package android.support.v4.view;

import android.webkit.WebView;

/** Holder of a registered script object (ChromeClient.objectRegistry entry). */
public final class LayoutInflaterCompatHC {
	/** The registered object */
	public Object a;
	/** Holder of the parent layout, set when added as a child */
	public LayoutInflaterCompatHC b;
	/** The web view that created the object; its events go there */
	public WebView c;
	/** Flag given at registration */
	public boolean d;

	public LayoutInflaterCompatHC(Object obj, LayoutInflaterCompatHC parent, WebView webView, boolean flag) {
		a = obj;
		b = parent;
		c = webView;
		d = flag;
	}
}
