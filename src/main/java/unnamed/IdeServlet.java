/*
 * Answers the browser IDE's HTTP commands, chosen by the cmd parameter, and in most cases replies
 * with one JSON status line; POST is handled the same as GET. getinfo reports settings and reloads
 * the password setting. login checks a Base64 password against the stored one and records it in
 * the HTTP session. Every other command needs that session entry unless no password is required.
 * Most commands act on paths under /sdcard/ plus the app name, or hand the request to script code
 * as an OnIDE event through IOIOScript.instance. The login counter and password flag are instance
 * fields, so every request this servlet serves shares them.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IdeServlet extends HttpServlet {

    private static String TAG = "Nxt";
    /**
     * Starts true, so until a getinfo request loads the UsePass preference, every command except
     * getinfo and login is refused without a session password.
     */
    private boolean passwordRequired = true;
    /**
     * Counts consecutive wrong passwords; any accepted login resets it to zero, and it is read and
     * written only inside the synchronized block.
     */
    private int failedLoginCount = 0;

    @Override
    protected void doGet( HttpServletRequest req, HttpServletResponse res )
	        throws IOException {

        res.setHeader( "Pragma", "no-cache" );
        res.setHeader( "Access-Control-Allow-Origin", "*" );
        res.setContentType( "text/plain" );
        res.setCharacterEncoding( "utf-8" );

        PrintWriter pr = res.getWriter();
        String result = "";
        // Matching below is case-insensitive because the value is lowercased here; for example
        // GetInfo selects the getinfo branch.
        String command = req.getParameter("cmd").toLowerCase();
        
        if( DebugFlags.enabled ) Log.d( TAG, "IDE command: " + command );
        
        if( command.equals("getinfo") ) {
        	// If loadPreference returns the null default, string concatenation writes the word
        	// null between the quotes, giving "lastprog":"null".
        	String lastApp = AppUtils.loadPreference( IOIOScript.instance, "_LastApp", null, "spremote" );
        	boolean expFlag = AppUtils.loadPrefBool( IOIOScript.instance, "Experiments", false, IOIOScript.prefsFile );
            // This refreshes the flag that the command branch below checks, so a changed UsePass
            // setting only applies to later requests once a getinfo has run.
            passwordRequired = AppUtils.loadPrefBool( IOIOScript.instance, "UsePass", true, IOIOScript.prefsFile );
            String deviceName = AppUtils.loadPreference( IOIOScript.instance, "DeviceName", null, IOIOScript.prefsFile );
        	String lang = AppUtils.loadPreference( IOIOScript.instance, "LanguageCode", "en", IOIOScript.prefsFile );
        	String macAddress = WifiHelper.getMacAddress( IOIOScript.instance );
        	String appName = IOIOScript.appName; 
         	// The JSON is built by concatenation: string values go between quotes as they are, and
         	// booleans are written bare, for example "usepass":true.
         	result = "{\"status\":\"ok\", \"lastprog\":\"" + lastApp 
         		    + "\", \"appname\":\"" + appName 
         		    + "\", \"usepass\":" + passwordRequired
         		    + ", \"devicename\":\"" + deviceName
         		    + "\", \"macaddress\":\"" + macAddress
         		    + "\", \"premium\":" + ChromeClient.isPremium
         		    + ", \"embedded\":" + ChromeClient.isEmbedded
         		    + ", \"experiments\":" + expFlag
         		    + ", \"language\":\"" + lang
         		    + "\"}";
        	pr.println( result );
        	// The script is told of the connection only after the reply line has been written.
        	IOIOScript.instance.fireBoolEvent( "OnIDE( 'connect' )", true );
        }
        else if( command.equals("login") ) {
        	String pass = req.getParameter("pass");
        	// The pass parameter holds the password Base64-encoded; it is decoded to bytes and
        	// read as UTF-8 text before the comparison.
        	byte[] data = Base64.decode(pass, Base64.DEFAULT);
            String decodedPass = new String(data, "UTF-8");
            
            if( DebugFlags.enabled ) Log.d( TAG, "IDE login request" );            

        	String correctPass = AppUtils.loadPreference( IOIOScript.instance, "Password", null, IOIOScript.prefsFile );
        	// after three failed logins, each login waits its turn and 3 seconds until one succeeds
        	synchronized( this ) {
        	    // The count is checked before this attempt is judged. After attempts one to three
        	    // fail it reaches 3, so attempt four sleeps, and so does every attempt after it
        	    // until one is accepted. Because the sleep happens while holding the lock, waiting
        	    // logins take their turns one by one.
        	    if( failedLoginCount>=3 ) {
        	        try { Thread.sleep(3000); } catch( Exception e ) {};
        	    }
        	    // If loadPreference returns null for Password, the comparison fails and every
        	    // login is denied while a password is required. When passwordRequired is false,
        	    // any password is accepted and stored.
        	    if( passwordRequired && !decodedPass.equals(correctPass) ) {
        	        // invalid password, return error
        	        if( DebugFlags.enabled ) Log.d( TAG, "password mismatch" );
        	        pr.println( "{\"status\":\"access denied\"}" );
        	        failedLoginCount++;
        	    }
        	    else {
        	        failedLoginCount = 0;
        	        // Creates the session if needed. Later commands test this attribute only for
        	        // presence, and they never compare its value again.
        	        req.getSession( true ).setAttribute( "pass", decodedPass );
        	        pr.println( "{\"status\":\"ok\"}" );
        	    }
        	}
        }
        else {
	        String clientIP = req.getRemoteAddr();
	        if( DebugFlags.enabled ) Log.d( TAG, "IDE client IP: " + clientIP );
	        // getSession(false) creates no session for a client that has not logged in; only a
	        // non-null pass attribute counts as logged in.
	        String clientPass = req.getSession( false )==null ? null : (String)req.getSession( false ).getAttribute( "pass" );
	        if( passwordRequired && clientPass==null) {
	     		pr.println( "{\"status\":\"access denied\"}" );
	        }
	        else {
	        	if( command.equals( "list" ) ) {
	            	String dir = req.getParameter("dir");
	            	// A dir value containing .. ends the request with no reply body at all.
	            	String dirName = "/sdcard/" + IOIOScript.appName + "/" + dir;
	            	if( dirName.indexOf("..")>=0 ) return;
			        result = AppUtils.listFolder( dirName, "", ",", true, 0, "", true, false, false, false, false );
			        // The folder listing, joined with the comma separator passed above, goes
			        // between the brackets unchanged.
			        pr.println( "{\"status\":\"ok\", \"list\":[" + result + "]}" );
	        	}
	        	else if( command.equals( "getsamples" ) ) {
	        		String type = req.getParameter("type"); 
	        		// Only type dsj reads _DsjSamples; any other type reads _Samples.
	        		if( type.equals("dsj") )
	        			result = AppUtils.loadPreference( IOIOScript.instance, "_DsjSamples", null, "spremote" );
	        		else
	        			result = AppUtils.loadPreference( IOIOScript.instance, "_Samples", null, "spremote" );
			        pr.println( "{\"status\":\"ok\", \"samples\":\"" + result + "\"}" );
	        	}
	        	else if( command.equals( "getplugins" ) ) {
	        		result = AppUtils.loadPreference( IOIOScript.instance, "_Plugins", null, "spremote" );
			        pr.println( "{\"status\":\"ok\", \"plugins\":\"" + result + "\"}" );
	        	}
	        	else if( command.equals("add") ) {
	            	String prog = req.getParameter("prog");
	            	String type = req.getParameter("type");
	            	String template = req.getParameter("template");
	            	// For prog Foo this gives folder /sdcard/ plus app name plus /Foo, holding
	            	// Foo.js. Type html gives Foo.html and type dsj gives Foo.dsj; any other type
	            	// keeps the .js name.
	            	String dirName = "/sdcard/" + IOIOScript.appName + "/" + prog;
	            	String fileName = dirName + "/" + prog + ".js";
	            	if( type.equals("html") ) 
	            		fileName = dirName + "/" + prog + ".html";
	            	else if( type.equals("dsj") )
	            		fileName = dirName + "/" + prog + ".dsj";
	            	
	            	// Both an existing file and a name containing .. answer file exists before
	            	// anything is written, so an existing program is never overwritten.
	            	if( AppUtils.fileExists( fileName, "" ) || prog.indexOf("..")>=0 )
			            pr.println( "{\"status\":\"file exists\"}" );
	            	else {
				        AppUtils.makeFolder( dirName, "" );
	            		String content;
		            	// The content source is chosen by first match. An html program uses the
		            	// html template. A dsj program with template Simple uses the Simple dsj
		            	// asset. A named asset template is used when it is allowed (premium,
		            	// template Game, or type dsj). Otherwise a Template.js in the app folder
		            	// is used, else the Simple js asset.
		            	if( type.equals("html") )
		            		content = IOIOScript.instance.chromeClient.ioioManager.readAssetText( "/assets/Html/Template.html" );
		            	else if( type.equals("dsj") && template.equals("Simple") ) {
		            		content = IOIOScript.instance.chromeClient.ioioManager.readAssetText( "/assets/templates/dsj/Simple.dsj" );
		            	}
	            		else if( template!=null && template.length()>0 && !template.equals("Simple") && !template.equals("Template") 
	            				&& (ChromeClient.isPremium||template.equals("Game")||type.equals("dsj") )) {
	            			String tplFolder; 
		            		if( type.equals("dsj") ) tplFolder = "dsj"; else tplFolder = "js";
		            		// The Phone: and Tablet: prefixes are removed and the rest is trimmed,
		            		// so "Phone: Game " becomes "Game".
		            		template = template.replace( "Phone:", "" );
		            		template = template.replace( "Tablet:", "" );
		            		template = template.trim();
		            		// The template's folder is extracted into the program folder. Then the
		            		// template-named main file, for example Foo/Game.js, is deleted, and
		            		// that file's text is written again under the program's own name
		            		// below.
		            		IOIOScript.instance.chromeClient.ioioManager.extractAssets( "templates/" + tplFolder + "/" + template, dirName );
		            		AppUtils.deleteFile( dirName + "/" + template + "." + tplFolder, "" );						            		
		            		content = IOIOScript.instance.chromeClient.ioioManager.readAssetText( "/assets/templates/" + tplFolder + "/" + template + "/" + template + "." + tplFolder );
		            	}
	            		else { 
	            			// A Template.js placed in the app folder overrides the built-in
	            			// Simple.js for plain programs.
	            			if( AppUtils.fileExists( "/sdcard/" + IOIOScript.appName + "/Template.js", "" ) )
	            				content = IOIOScript.instance.chromeClient.ioioManager.readAssetText( "/sdcard/" + IOIOScript.appName + "/Template.js" );
	            			else	            			
	            				content = IOIOScript.instance.chromeClient.ioioManager.readAssetText( "/assets/templates/js/Simple.js" );
	            		}
			            AppUtils.writeFile( fileName, content, "", "" );
				        // The events fire only after the file is written: onAdd with the name and
				        // type first, then refresh.
				        IOIOScript.instance.fireBoolEvent( "OnIDE( 'onAdd', \\\"" + prog + "\\\", \\\"" + type + "\\\" )", true );
				        IOIOScript.instance.fireBoolEvent( "OnIDE( 'refresh' )", true );
				        pr.println( "{\"status\":\"ok\"}" );			            	
	            	}
	        	}
	        	else if( command.equals("new") ) {
	            	String file = req.getParameter("file");
	            	String fileName = "/sdcard/" + IOIOScript.appName + "/" + file;
	            	// An empty name or one containing .. gets no reply body, and an existing file
	            	// is never overwritten.
	            	if( file.length()>0 && file.indexOf("..")==-1 ) {
	            		if( !AppUtils.fileExists( fileName, "" ) ) {
	            			AppUtils.writeFile( fileName, "", "", "" );
	            			pr.println( "{\"status\":\"ok\"}" );
	            		}
	            		else
	            			pr.println( "{\"status\":\"file exists\"}" );
	            	}
	        	}
	        	else if( command.equals("mkdir") ) {
	            	String name = req.getParameter("name");
	            	String dirName = "/sdcard/" + IOIOScript.appName + "/" + name;
	            	// Uses the same name rule as new: an empty name or one containing .. gets no
	            	// reply.
	            	if( name.length()>0 && name.indexOf("..")==-1 ) {
	            		AppUtils.makeFolder( dirName, "" );
	            		pr.println( "{\"status\":\"ok\"}" );
	            	}
	        	}
	        	else if( command.equals("setprog") ) {
	        		String prog = req.getParameter("prog");
	        		// The reply is written before the event fires; setprog itself touches no
	        		// files.
	        		pr.println( "{\"status\":\"ok\"}" );
	        		IOIOScript.instance.fireBoolEvent( "OnIDE( 'setprog', \\\"" + prog + "\\\" )", true );
	        	}
	        	else if( command.equals("run") ) {
	        		// Outside isChromium mode the running program is shut down first. run passes
	        		// true to shutdown, while demo, sample, stop and stopall pass false.
	        		if( !IOIOScript.isChromium ) 
	        			IOIOScript.instance.chromeClient.ioioManager.shutdown(true);
	        		String prog = req.getParameter("prog");
	        		// The name check comes after the shutdown call, so a refused name still stops
	        		// the running program outside isChromium mode.
	        		if( prog.indexOf("..")>=0 ) {
	        			pr.println( "{\"status\":\"file not found\"}" );
	        			return;
	        		}
	                // Names starting with the prefix tested here, in any case, are not launched; a
	                // toast is shown instead. Either way the name is stored as _LastApp, which
	                // getinfo reports as lastprog.
	                if( !prog.toLowerCase().startsWith("smartwatch") )
	                    IOIOScript.instance.fireBoolEvent( "OnIDE( 'run', \\\"" + prog + "\\\" )", true );
	                else
	                    IOIOScript.instance.chromeClient.ioioManager.showToast("SmartWatch service ready!", "Long" );
	    	        pr.println( "{\"status\":\"ok\"}" );
		            AppUtils.setPreference( IOIOScript.instance.appContext, "_LastApp", prog, "spremote" );
	        	}
	        	else if( command.equals("demo") ) {
	        		if( !IOIOScript.isChromium ) 
	        			IOIOScript.instance.chromeClient.ioioManager.shutdown(false);
	        		String code = req.getParameter("code");
	        		code = DelayEffect.escapeText(code);
	        		// After DelayEffect.escapeText, each backslash becomes three, so a\b becomes
	        		// a\\\b. exec applies the same two steps.
	        		code = code.replace("\\", "\\\\\\");
	                IOIOScript.instance.fireBoolEvent( "OnIDE( 'demo', \\\"" + code + "\\\" )", true );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("execute") ) {
	        		String mode = req.getParameter("mode");
	        		String code = req.getParameter("code");
	        		if( !IOIOScript.isChromium && mode.equals("app") ) 
	        			IOIOScript.instance.chromeClient.ioioManager.shutdown(false);
	                // Unlike demo and exec, mode and code go into the event string without those
	                // two steps. Only mode app shuts the running program down first.
	                IOIOScript.instance.fireBoolEvent( "OnIDE( 'execute',\\\"" + mode + "\\\",\\\"" + code + "\\\" )", true );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("exec") ) {
	        		String code = req.getParameter("code");
	        		code = DelayEffect.escapeText(code);
	        		code = code.replace("\\", "\\\\\\");
	                IOIOScript.instance.fireBoolEvent( "OnIDE( 'exec', \\\"" + code + "\\\" )", true );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("sample") ) {
	        		if( !IOIOScript.isChromium ) 
	        			IOIOScript.instance.chromeClient.ioioManager.shutdown(false);
	        		String name = req.getParameter("name");
	                IOIOScript.instance.fireBoolEvent( "OnIDE( 'sample', \\\"" + name + "\\\" )", true );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("downloadspk") ) {
	        		String url = req.getParameter("url");
	                IOIOScript.instance.fireBoolEvent( "OnIDE( 'downloadspk', \\\"" + url + "\\\" )", true );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("stop") ) {
	        		// stop and stopall do the same thing: outside isChromium mode they shut down
	        		// the running program, otherwise they send a Back action through runJs.
	        		if( !IOIOScript.isChromium ) 
	        	    	IOIOScript.instance.chromeClient.ioioManager.shutdown(false);
	        		else
		                IOIOScript.instance.runJs( "Action", "Back" );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("stopall") ) {
	        		if( !IOIOScript.isChromium ) 
	        	    	IOIOScript.instance.chromeClient.ioioManager.shutdown(false);
	        		else
		                IOIOScript.instance.runJs( "Action", "Back" );
	    	        pr.println( "{\"status\":\"ok\"}" );
	        	}
	        	else if( command.equals("delete") ) {
	            	String file = req.getParameter("file");
	            	String fileName = "/sdcard/" + IOIOScript.appName + "/" + file;
	            	if( file.length()>0 && file.indexOf("..")==-1 ) {
	            		// Folders are removed with deleteFolder and anything else with deleteFile.
	            		// An empty name or one containing .. gets no reply body.
	            		if( AppUtils.isFolder( fileName, "" ) ) {
	            			AppUtils.deleteFolder( fileName, "" );
			            }
	            		else
	            			AppUtils.deleteFile( fileName, "" );
				        IOIOScript.instance.fireBoolEvent( "OnIDE( 'refresh' )", true );
				        pr.println( "{\"status\":\"ok\"}" );
	            	}
	        	}
	        	else if( command.equals("rename") ) {
	            	String file = req.getParameter("file");
	            	String newName = req.getParameter("newname");
	            	String oldName = "/sdcard/" + IOIOScript.appName + "/" + file;
	            	String outName = "/sdcard/" + IOIOScript.appName + "/" + newName;
	            	// Both names are checked for .., but only the new name is checked for being
	            	// empty. The refresh event fires only when the new name contains a dot.
	            	if( newName.length()>0 && newName.indexOf("..")==-1 && file.indexOf("..")==-1 ) {
	            		AppUtils.renameFile( oldName, outName, "" );
	            		if( newName.indexOf(".") >= 0 )  
	            			IOIOScript.instance.fireBoolEvent( "OnIDE( 'refresh' )", true );
			            pr.println( "{\"status\":\"ok\"}" );
	            	}
	        	}
	        	else if( command.equals("get") ) {
	            	String file = req.getParameter("file");
	    	        String dirName = "/sdcard/" + IOIOScript.appName + "/" + file;
	    	        // A name starting with /assets is read from the app's assets with its first 8
	    	        // characters removed, so /assets/Html/x.html reads Html/x.html. Any other name
	    	        // becomes a path under the app folder before the checks.
	    	        if( !file.startsWith("/assets") )
	    	        	file = dirName;
	    	        if( file.length()>0 && file.indexOf("..")==-1 ) {
	    	        	String content;
	    	        	if( file.startsWith("/assets") )
	    	        		content = AppUtils.readAsset( IOIOScript.instance.getAssets(), file.substring(8) );
	    	        	else
	    	        		content = AppUtils.readFile( file, "" );
	    	        	// The file text is escaped before it goes between the quotes of the file
	    	        	// value.
	    	        	result = DelayEffect.escapeText(content);
	    	        	pr.println( "{\"status\":\"ok\", \"file\":\"" + result + "\"}" );
	    	        }
	    	        else
	    	        	pr.println( "{\"status\":\"file not found\"}" );
	        	}
	        	else {
	    		    pr.println( "{\"status\":\"unknown command\"}" );
	        	}
	        }
        }
    } // doGet

    @Override
    protected void doPost( HttpServletRequest req, HttpServletResponse res )
        	throws IOException {
        		// POST runs the same command handling as GET, with parameters read through
        		// getParameter either way.
        		doGet(req, res);
    }

} // class IdeServlet
