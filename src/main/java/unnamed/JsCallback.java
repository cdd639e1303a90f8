/*
 * Receives the result of an asynchronous HTTP request and passes it to a script callback through
 * the owner's fireEventByName. The body or error message is Base64-encoded, and script code
 * decodes it with atob, escape and decodeURIComponent. When options contains parse, the decoded
 * body also goes through JSON.parse. The callback receives an error flag, the value and the HTTP
 * status; the status is 0 on errors.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.Locale;

final class JsCallback extends AsyncCallback {

	private ScriptBridge owner;
	private String callbackName;
	private String options;
	private String callback;
	private String optionsLower;
	
	JsCallback( ScriptBridge owner, String callbackName, String options ) {
		callback = callbackName;
		this.owner = owner;
		this.callbackName = callbackName;
		this.options = options;
		optionsLower = options.toLowerCase( Locale.ROOT );
	}
	
	public final void onComplete( HttpResponse httpResponse ) {
		String s = httpResponse.getBodyAsString();
		if( DebugFlags.enabled ) Log.d( ScriptBridge.LOG_TAG, s );	

        if( callback!=null ) {
            int status = httpResponse.getStatus();
			String encoded = Base64.encodeToString( s.getBytes(), Base64.NO_WRAP ); 
            if( options.contains("parse") ) 
            	owner.fireEventByName( callback + "(false,JSON.parse(decodeURIComponent(escape(atob(\\\"" + encoded + "\\\"))))," + status + ")" );
            else
            	owner.fireEventByName( callback + "(false,decodeURIComponent(escape(atob(\\\"" + encoded + "\\\")))," + status + ")" );
        }
	}

	public final void onError(Exception e) {
		e.printStackTrace();
        if( callback!=null ) {
			String encoded = Base64.encodeToString( e.getMessage().getBytes(), Base64.NO_WRAP ); 
            owner.fireEventByName( callback + "(true,decodeURIComponent(escape(atob(\\\"" + encoded + "\\\"))),0)" );
        }    	
	}
}
