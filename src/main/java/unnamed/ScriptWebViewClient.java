/*
 * A WebViewClient that holds a script engine reference. Its only override, onReceivedError, has an
 * empty body, so page load errors trigger no action.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.ScriptEng;

public final class ScriptWebViewClient extends WebViewClient {
    private ScriptEng engine;

    public ScriptWebViewClient(ScriptEng engine) {
        this.engine = engine;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  }
}
