/*
 * Customises the script's WebView. Load errors are passed to the script as an "Error" call, HTTP
 * auth requests and SSL errors are resolved from script data and app options, and link navigation
 * either stays in the view or is handed off under the "usebrowser" option.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;

public final class IOIOWebViewClient extends WebViewClient {

    private IOIOScript script;
    
    public IOIOWebViewClient(IOIOScript script) {
        super();
        this.script = script;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the description and the tag "Error" are forwarded. errorCode and failingUrl are not
        // passed on.
        script.postJsCallSimple(
                description,
                "Error"
        );
    }

    @Override
    public final void onReceivedHttpAuthRequest (final WebView view, HttpAuthHandler handler, String host, String realm) {
        // When a script name exists, the challenge is answered with that name as the user name and
        // the script title as the password. Otherwise the request is cancelled.
        if (IOIOScript.getScriptName(script) != null)
            handler.proceed(IOIOScript.getScriptName(script), IOIOScript.getScriptTitle(script));
        else
            handler.cancel();
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Proceeds past the certificate error only when the app options contain "ignoresslerrors".
        // Otherwise the load is cancelled.
        if(script.appOptions.contains("ignoresslerrors"))
            handler.proceed();
        else
            handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String uri) {
        if(!script.appOptions.contains("usebrowser"))
            view.loadUrl(uri);
        else {
            try {
                // Any URI starting with http, which includes https, opens in an external viewer
                // through ACTION_VIEW. Other schemes go to chromeClient.ioioManager.viewUri.
                // Exceptions from either path are dropped.
                if(uri.startsWith("http"))
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                else
                    script.chromeClient.ioioManager.viewUri(uri, null, null);
            }
            catch(Exception ignored) { }
        }

        // Returning true stops the WebView from loading the URL itself, because every branch above
        // has already dealt with it.
        return true;
    }
}
