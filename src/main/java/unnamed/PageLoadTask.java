/*
 * Like LoadUrlTask, but it always targets the host's main WebView and frames the string with
 * jsSafeRunUrl instead of jsRunUrl.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

public final class PageLoadTask implements Runnable {
    private IOIOScript script;
    private String url;

    public PageLoadTask(IOIOScript script, String url) {
        this.script = script;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.script.webView.loadUrl(this.script.jsSafeRunUrl + this.url + this.script.jsRunSuffix);
    }
}
