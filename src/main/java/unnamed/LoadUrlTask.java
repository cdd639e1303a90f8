/*
 * Runnable that loads a script snippet into the given WebView by framing it with the host's
 * jsRunUrl and jsRunSuffix and calling loadUrl. It must be posted to the UI thread, where WebView
 * calls belong.
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.IOIOScript;

public final class LoadUrlTask implements Runnable {
    private IOIOScript script;
    private String url;
    private WebView view;

    public LoadUrlTask(IOIOScript script, WebView view, String url) {
        this.script = script;
        this.view = view;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.loadUrl(this.script.jsRunUrl + this.url + this.script.jsRunSuffix);
    }
}
