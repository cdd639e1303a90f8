/*
 * Turns each HTTP request into a call of a script function and answers every request with the same
 * plain-text JSON status.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Passes each request at its URL to the script function named by the "callback" init
 * parameter: callback(url, params, clientAddress).
 */
public class JsCallbackServlet extends HttpServlet
{
	private static String arg( String value )
	{
		// Base64 keeps quotes and newlines in the value from breaking the generated call, and
		// decodeURIComponent(escape(atob(...))) turns the encoded UTF-8 bytes back into a
		// JavaScript string. A null value becomes the text "null".
		String encoded = Base64.encodeToString( String.valueOf( value ).getBytes(), Base64.NO_WRAP );
		// The quotes come out as \", so this expression has to sit inside an outer double-quoted
		// string.
		return "decodeURIComponent(escape(atob(\\\"" + encoded + "\\\")))";
	}

	@Override
	protected void doGet( HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		JSONObject params = new JSONObject();
		for( Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
			String name = (String)names.nextElement();
			// A parameter that JSONObject rejects is skipped. When a name repeats, only its first
			// value is kept.
			try { params.put( name, req.getParameter( name ) ); } catch( Exception e ) {}
		}
		String callback = getInitParameter( "callback" );
		ScriptBridge.fireEvent( callback + "(" + arg( req.getRequestURI() ) + ",JSON.parse(" + arg( params.toString() ) + ")," + arg( req.getRemoteAddr() ) + ")", false );

		res.setHeader( "Pragma", "no-cache" );
		res.setHeader( "Access-Control-Allow-Origin", "*" );
		res.setContentType( "text/plain" );
		res.getWriter().println( "{\"status\":\"ok\"}" );
	}

	@Override
	protected void doPost( HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		// POST form fields also show up in getParameterNames, so both methods build the same call.
		doGet( req, res );
	}
}
