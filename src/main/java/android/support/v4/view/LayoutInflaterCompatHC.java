package android.support.v4.view;

import android.webkit.WebView;

/** Holder of a registered script object (ChromeClient.objectRegistry entry). */
public final class LayoutInflaterCompatHC {
	/** The registered object */
	public Object object;
	/** Holder of the parent layout, set when added as a child */
	public LayoutInflaterCompatHC parent;
	/** The web view that created the object; its events go there */
	public WebView webView;
	/** Flag given at registration */
	public boolean flag;

	/**
	 * Stores the arguments as given; parent stays null unless the holder is added as a child.
	 */
	public LayoutInflaterCompatHC(Object obj, LayoutInflaterCompatHC parent, WebView webView, boolean flag) {
		object = obj;
		this.parent = parent;
		this.webView = webView;
		this.flag = flag;
	}
}
