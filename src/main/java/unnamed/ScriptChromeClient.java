/*
 * Routes the chrome events of one scripted web view either to script callbacks or to the shared
 * chrome client on view.host. Console messages are passed to callJsFunction as a JavaScript
 * argument list, tagged with the view id and a callback name read from the owner. Alerts,
 * confirms, file choosers and most prompts are forwarded unchanged. Permission, location and
 * progress choices read flags on the owner through WebViewIF static accessors. The public view
 * field must be set before events arrive, because most handlers dereference it.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

import java.nio.charset.StandardCharsets;

public final class ScriptChromeClient extends WebChromeClient {
	private WebViewIF owner;
	public WebViewIF view;
	public String onProgress;
	public ScriptChromeClient(WebViewIF owner) {
		this.owner = owner;
	}
	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		boolean isErrorLevel;
		String base64;
		// With a console callback set, messages of any level go to it with text, line number,
		// source and an error flag. The text is Base64 over UTF-8 so quotes or newlines cannot
		// break the built argument string, and atob, escape and decodeURIComponent restore the
		// UTF-8 text in script.
		if (WebViewIF.getLastUrl(this.owner) != null) {
			ConsoleMessage.MessageLevel m = consoleMessage.messageLevel();
			ConsoleMessage.MessageLevel me = ConsoleMessage.MessageLevel.ERROR;
			if (m == me) {
				isErrorLevel = true;
			} else {
				isErrorLevel = false;
			}
			base64 = Base64.encodeToString(consoleMessage.message().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			this.view.host.callJsFunction(this.view.viewId, WebViewIF.getLastUrl(this.owner), "decodeURIComponent(escape(atob(\\\"" + base64 + "\\\"))),"
					+ consoleMessage.lineNumber() + ",\\\"" + DelayEffect.escapeText(DelayEffect.escapeText(consoleMessage.sourceId())) + "\\\"," + isErrorLevel);
			return true;
		}
		// Without that callback, only ERROR-level messages go to the default callback, and they
		// carry no level flag.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
				WebViewIF.getDefaultUrl(this.owner) != null) {
			base64 = Base64.encodeToString(consoleMessage.message().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			this.view.host.callJsFunction(this.view.viewId, WebViewIF.getDefaultUrl(this.owner),
					"decodeURIComponent(escape(atob(\\\"" + base64 + "\\\")))," + consoleMessage.lineNumber() + ",\\\"" + DelayEffect.escapeText(DelayEffect.escapeText(consoleMessage.sourceId())) + "\\\"");
			return true;
		}
		// Errors are swallowed when the options contain "ignoreerrors"; every other message falls
		// back to the host client.
		if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
				WebViewIF.getOptions(this.owner).contains("ignoreerrors")) {
			return true;
		}
		return this.view.host.chromeClient.onConsoleMessage(consoleMessage);
	}
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// The false argument means the grant or refusal is not retained for later requests from
		// this origin.
		callback.invoke(origin, WebViewIF.isLocateEnabled(this.owner), false);
	}
	@Override
	public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
		return this.view.host.chromeClient.onJsAlert(webView, url, message, result);
	}
	@Override
	public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
		return this.view.host.chromeClient.onJsConfirm(webView, url, message, result);
	}
	@Override
	public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult promptResult) {
		// A "#" message with default "wgl:reload" is a signal rather than a dialog: confirming
		// with empty text lets the page's prompt call return.
		if (message.startsWith("#") && defaultValue.equals("wgl:reload")) {
			WebViewIF.triggerPostUpdate(this.owner);
			promptResult.confirm("");
			return true;
		}
		// In no-app mode the host's own prompt dialog is used instead of its standard prompt
		// handling.
		if (WebViewIF.isNoApp(this.owner)) {
			return this.view.host.chromeClient.showPromptDialog(message, defaultValue, promptResult);
		}
		return this.view.host.chromeClient.onJsPrompt(webView, url, message, defaultValue, promptResult);
	}
	@Override
	public final void onPermissionRequest(PermissionRequest request) {
		if (DebugFlags.enabled) {
			Log.d(WebViewIF.logTag, "onPermissionRequest");
		}
		// Either every requested resource is granted at once or the whole request is denied.
		if (WebViewIF.isCaptureEnabled(this.owner)) {
			request.grant(request.getResources());
		} else {
			request.deny();
		}
	}
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Progress is reported while no reset is pending, or on every load when all-progress is
		// set. Reaching 100 sets the pending flag, so later loads report nothing until it is
		// cleared.
		if (this.onProgress != null && (!WebViewIF.isResetPending(this.owner) || WebViewIF.isAllProgress(this.owner))) {
			this.view.host.callJsFunction(this.view.viewId, this.onProgress, "" + newProgress);
			if (newProgress == 100) {
				WebViewIF.markResetPending(this.owner, true);
			}
		}
	}
	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
		return this.view.host.chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}
}
