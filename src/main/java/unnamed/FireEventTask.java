/*
 * Delivers a script payload to the page, but only once the chrome client reports the script
 * loaded; before that, payloads are dropped. Without a view and with a JS engine present, the
 * payload is scheduled as a wrapped message. Otherwise it is evaluated through the reflected
 * evaluate method, or, as a last resort, loaded into the view as a framed URL.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;

import com.lanrino.ioioscript.IOIOScript;

public final class FireEventTask implements Runnable {
    private int flags;
    private String payload;
    private IOIOScript script;
    private WebView view;

    public FireEventTask(IOIOScript script, WebView view, String payload, int flags) {
        this.script = script;
        this.view = view;
        this.payload = payload;
        this.flags = flags;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.script.chromeClient.scriptLoaded) {
            try {
                if (this.script.chromeClient.jsEngine != null && this.view == null) {
                    this.script.chromeClient.scheduleMessage(this.script.jsRunPrefix + this.payload + this.script.jsRunSuffix, 0);
                } else if (this.script.evaluateJsMethod != null) {
                    // A negative flags value sends the payload unwrapped; zero or above wraps it
                    // in the run prefix and suffix.
                    if (this.flags < 0) {
                        this.script.evaluateJsMethod.invoke(this.view, this.payload, null);
                    } else {
                        this.script.evaluateJsMethod.invoke(this.view, this.script.jsRunPrefix + this.payload + this.script.jsRunSuffix, null);
                    }
                } else if (this.view != null) {
                    this.view.loadUrl(this.script.jsRunUrl + this.payload + this.script.jsRunSuffix);
                }
            } catch (Exception ex) {
                // Failures are only logged, so a bad payload does not break the posting thread.
                Log.e(IOIOScript.logTag, "Posted FireEvent failed!", ex);
            }
        }
    }
}
