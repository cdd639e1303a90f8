/*
 * Feeds a WebView's page events back into its WebViewIF owner and the script host. Loading state
 * lives in two flags. WebViewIF's navigating flag is cleared when a page starts or a URL load is
 * intercepted, and set when a non-redirect page finishes. The local redirected flag marks a URL
 * load that arrived before the previous page finished. Together the two flags decide when the
 * host's progress display is shown and hidden. Errors, URL loads and auth or SSL prompts are
 * answered from WebViewIF settings, and strings passed to script callbacks are escaped by
 * encodeForScript.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.WebViewIF;

public final class WebViewIFClient extends WebViewClient 
{
	private WebViewIF webViewIf;
	private boolean redirected = false;
	
	public WebViewIFClient(WebViewIF wv) 
	{
		webViewIf = wv;
	}

	@Override
	public final void onPageFinished(WebView view, String url) 
	{
		// A finish that follows a redirect leaves navigating untouched; otherwise navigating is
		// set before the check below.
		if(!redirected)
		{
  	      	WebViewIF.setNavigating(webViewIf,true);
		}
 	    
		// After a redirect, this clears redirected and returns without hiding the progress
		// display.
		if(!WebViewIF.isNavigating(webViewIf) || redirected)
		{
			redirected = false;
			return;
		}
  		if(WebViewIF.isShowProgress(webViewIf)) webViewIf.host.chromeClient.hideProgress();
	}

	 @Override
	 public final void onPageStarted(WebView view, String url, Bitmap favicon)
	 {
	     super.onPageStarted(view, url, favicon);
	     WebViewIF.setNavigating(webViewIf,false);
	     if(WebViewIF.isShowProgress(webViewIf)) webViewIf.host.chromeClient.showMessage("nodim");
	 }	 
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)	
	{
		// Strips the network prefix, so callbacks receive ERR_NAME_NOT_RESOLVED rather than
		// net::ERR_NAME_NOT_RESOLVED.
		description = description.replace("net::", "");
		try
		{
			if(WebViewIF.getAppId(webViewIf) != null)
			{
				webViewIf.loadUrl("file://" + IOIOScript.basePath + WebViewIF.getAppId(webViewIf) + "?error=" + description + "&url=" + failingUrl);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if(WebViewIF.getDefaultUrl(webViewIf) != null)
		{
			// The default URL field names the script function to call. Its string arguments are
			// wrapped in backslash-escaped quotes, giving for example \"ERR_FAILED\", -1, \"page\"
			// once encoded.
			webViewIf.host.callJsFunction(webViewIf.viewId, WebViewIF.getDefaultUrl(webViewIf),
					"\\\"" + encodeForScript(description) + "\\\", " + errorCode + ", \\\"" + encodeForScript(failingUrl) + "\\\""); 
		}
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		if(WebViewIF.getScriptPrefix(webViewIf) != null)
		{
			// The script prefix is passed as the user name and the script suffix as the password.
			handler.proceed(WebViewIF.getScriptPrefix(webViewIf), WebViewIF.getScriptSuffix(webViewIf));
		}
		else
			handler.cancel();
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	{
			// Proceeds only when the options string contains ignoresslerrors; every other SSL
			// error is cancelled.
			if(WebViewIF.getOptions(webViewIf).contains("ignoresslerrors"))
				handler.proceed();
			else
				handler.cancel();

	};
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	    if(WebViewIF.getCallbackName(webViewIf) != null)
	    {
	    	//Use a function to determine what to do, like ignoring URLs or editing their contents		
	    	webViewIf.host.callJsFunction(webViewIf.viewId, WebViewIF.getCallbackName(webViewIf), "\\\"" + encodeForScript(url) + "\\\"");	 
	    	// Returning true stops the WebView from loading the URL, leaving the script callback
	    	// to decide what happens.
	    	return true;
	    }

	    // A URL containing the injected name is swapped for the injected value. Only the browser
	    // branch below uses the swapped value, because returning false loads the URL the WebView
	    // was given.
	    if(WebViewIF.getInjectedName(webViewIf).length() > 0)
	    {
	    	if(url.contains(WebViewIF.getInjectedName(webViewIf)))
	    		url = WebViewIF.getInjectedValue(webViewIf);
	    }
	    
	    // Navigating is false between a page start and its finish, so a URL load arriving in that
	    // window is treated as a redirect.
	    if(!WebViewIF.isNavigating(webViewIf))
	    {
	    	if(DebugFlags.enabled) Log.d(WebViewIF.logTag, "redirect");
	    	redirected = true;
	    }
	   
	    WebViewIF.setNavigating(webViewIf,false);
	    if(WebViewIF.isUseBrowser(webViewIf))
	    {
	    	try
	    	{
	    		// http and https URLs open in an external activity, other schemes go to the host's
	    		// viewer, and failures in either path are ignored.
	    		if(url.startsWith("http"))
	    		{
	    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    			view.getContext().startActivity(i);
	    		}
	    		else
	    			webViewIf.host.chromeClient.ioioManager.viewUri(url, null, null);
	    	}
	    	catch (Exception e2) 
	    	{
	    	}
	    	return true;
	    } 
	 	

		return false;
	}

	/**
	 * Percent-encodes quotes, backslash, angle brackets, backtick, control characters and DEL as
	 * %XX, and encodes the line and paragraph separators as their UTF-8 bytes. This lets the text
	 * sit inside a quoted script string. For example, a"b becomes a%22b, and null returns null.
	 */
	private static String encodeForScript(String s)
	{
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '`' || c < 0x20 || c == 0x7f)
				sb.append(String.format("%%%02X", (int)c));
			else if(c == 0x2028)
				sb.append("%E2%80%A8");
			else if(c == 0x2029)
				sb.append("%E2%80%A9");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
