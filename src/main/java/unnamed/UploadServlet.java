/*
 * Accepts multipart uploads over GET or POST and stores each file part in a subfolder named by its
 * field. The subfolder sits inside the Folder init parameter, or inside the app folder when that
 * parameter is absent. For each stored file it can call the script function named by the OnUpload
 * init parameter, passing the file name and the client address. In IDE mode it fires one refresh
 * event at the end if a folder was created or a matching .png was written. Any failure is rethrown
 * as a ServletException. Otherwise, including for requests that are not multipart, the reply is an
 * ok status line.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadServlet extends HttpServlet
{
    private static String TAG = "Nxt";
    private String pendingFolder = null; 
    
	/**
	 * Turns a value into a script expression that decodes its Base64 text back into the string.
	 * String.valueOf turns null into the text null before encoding.
	 */
	private static String jsStringArg( String value )
	{
		String encoded = Base64.encodeToString( String.valueOf( value ).getBytes(), Base64.NO_WRAP );
		return "decodeURIComponent(escape(atob(\\\"" + encoded + "\\\")))";
	}
    
	/**
	 * Takes the first header, in the order shown, that is present, non-empty and not unknown, and
	 * falls back to the connection's remote address. A header holding several comma-separated
	 * addresses is returned whole.
	 */
	private static String getClientAddress(HttpServletRequest request) 
	{      
	    // Get the client's IP address
	    String ipAddress = request.getHeader("X-Forwarded-For");
	    if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
	        ipAddress = request.getHeader("Proxy-Client-IP");
	    }  
	    if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
	        ipAddress = request.getHeader("WL-Proxy-Client-IP");
	    }  
	    if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
	        ipAddress = request.getHeader("HTTP_CLIENT_IP");
	    }  
	    if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
	        ipAddress = request.getHeader("HTTP_X_FORWARDED_FOR");
	    }  
	    if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
	        ipAddress = request.getRemoteAddr();
	    }  
	    
	    return ipAddress;  
	}	
    
	@Override
    protected void doGet( HttpServletRequest req, HttpServletResponse res ) 
			throws IOException, ServletException 
    {
        try
        {
           	if( ServletFileUpload.isMultipartContent( req ) ) {
           		String callerAddress = getClientAddress( req );
                if( DebugFlags.enabled ) Log.d( TAG, "Got file upload request from: " + callerAddress );                
                boolean dirsChanged = false;
                boolean imagesChanged = false;

                DiskFileItemFactory factory = new DiskFileItemFactory();
                factory.setRepository( new File( AppUtils.resolvePath( "/sdcard", null ) ) );
                // Parts larger than 100000 bytes are buffered in temporary files under the /sdcard
                // folder set above; smaller parts stay in memory.
                factory.setSizeThreshold(100000);
                ServletFileUpload upload = new ServletFileUpload(factory);
                // A single file over 1048576000 bytes (1000 MiB) makes parseRequest throw, which
                // ends as a ServletException.
                upload.setFileSizeMax( 1048576000 );

                List items = upload.parseRequest(req);
                Iterator it = items.iterator();
                String uploadFolder = getInitParameter("Folder");
                if( DebugFlags.enabled ) Log.d( TAG, "upload folder:" + uploadFolder );
                String onUploadCall = getInitParameter("OnUpload");
                if( DebugFlags.enabled ) Log.d( TAG, "OnUpload callback:" + onUploadCall );
                
                while( it.hasNext() ) 
                {
                    FileItem item = (FileItem) it.next();
                    // Form fields are only logged; the appname value does not affect the folder.
                    if( item.isFormField() ) {
                        String appName = null;
                    	if( item.getFieldName().equals("appname") ) 
                    		appName = item.getString();
                        if( DebugFlags.enabled ) Log.d( TAG, "App Name = " + appName );
                    }
                    else {
                    	// get info about the uploaded file
                        String fieldName = item.getFieldName();
                        String fileName = item.getName();
                        String contentType = item.getContentType();
                        boolean isInMemory = item.isInMemory();
                        long sizeInBytes = item.getSize();
                        // Parts with an empty file name, or a name containing .., are skipped.
                        if( fileName.length()>0 && fileName.indexOf("..") == -1 ) {
                            String dirName; 
                        	if( uploadFolder==null || uploadFolder.length()==0 ) {
                        		dirName = "/sdcard/" + IOIOScript.appName;
                        	} else
                        		dirName = uploadFolder;
                        	// The field name picks the subfolder unless it is . or contains ...
                        	// For example, field Images with file a.png, app MyApp and no Folder
                        	// parameter is written to /sdcard/MyApp/Images/a.png.
                        	if( !fieldName.equals(".") && !fieldName.contains("..") )
                        		dirName += "/" + fieldName;
                        	
                        	// dirsChanged is set only when this part's folder did not exist
                        	// before.
                        	if( !AppUtils.fileExists( dirName, "" ) ) {
                        		if( DebugFlags.enabled ) Log.d( TAG, "Creating dir: " + dirName );
                        		AppUtils.makeFolder( dirName, "" );
                        		dirsChanged = true;
                        	}
                        	String filePath = dirName + "/" + fileName;
                        	if( DebugFlags.enabled ) Log.d( TAG, "Writing file: " + filePath );
	                        File file = new File( AppUtils.resolvePath( filePath, null ) );
	                        item.write( file );
		                	// A .png counts only when its base name appears in the field name, for
		                	// example Img.png in field Img. The name ends with .png here, so
		                	// lastIndexOf always finds a dot.
		                	if( fileName.endsWith(".png") && fieldName.contains(fileName.substring(0,fileName.lastIndexOf("."))) )
		                		imagesChanged = true;
		                    // The callback fires once for each written file, in the order the
		                    // parts arrive.
		                    if( onUploadCall!=null ) 
		                    	ScriptBridge.instance.fireEventByName( onUploadCall  + "(" + jsStringArg( fileName ) + "," + jsStringArg( callerAddress ) + ")" );
                        }                    	
                    }
                }
                
                // The refresh needs the IsIDE init parameter set to yes, and it fires at most once
                // per request.
                if( "yes".equals(getInitParameter("IsIDE")) && (dirsChanged||imagesChanged) )
               		IOIOScript.instance.fireBoolEvent("OnIDE( 'refresh' )", true );
           	}
        }
        catch(Exception ex) {
            // Only the message of the original exception is kept, and the reply headers and ok
            // line below are not written.
            throw new ServletException("File upload failed: " + ex.getMessage());
        }
       	
        res.setHeader( "Pragma", "no-cache" );
        res.setHeader( "Access-Control-Allow-Origin", "*" );
        PrintWriter pr = res.getWriter();
        pr.println( "{\"status\":\"ok\"}" );
        
    } // doGet

    @Override
    protected void doPost( HttpServletRequest req, HttpServletResponse res )
    	throws IOException, ServletException {
    		doGet(req, res);
    }
} // class UploadServlet
