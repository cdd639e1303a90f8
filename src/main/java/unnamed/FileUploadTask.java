/*
 * Sends one local file as field fieldName to serverUrl, using a LayoutInflaterCompatBase built
 * with UTF-8 through its addFilePart and finish calls, then reports the outcome to script code
 * through the owner. Any failure goes to owner.OnError and sets the status to error. The callback,
 * if given, still fires with the status, the path and the response text, which stays empty after a
 * failure.
 */
package unnamed;

import android.support.v4.view.LayoutInflaterCompatBase;

import java.io.File;

final class FileUploadTask implements Runnable {

	private ScriptBridge owner;
	private String serverUrl;
	private String fieldName;
	private String filePath;
	private String callback;
	
	FileUploadTask( ScriptBridge owner, String serverUrl, String fieldName, String filePath, String callback ) {
		this.owner = owner;
		this.serverUrl = serverUrl;
		this.fieldName = fieldName;
		this.filePath = filePath;
		this.callback = callback;
	}
	
	public final void run() {
		String resultString = "", status = "ok";
		try {
			LayoutInflaterCompatBase multipartRequest = new LayoutInflaterCompatBase( serverUrl, "UTF-8" );
			multipartRequest.addFilePart( fieldName, new File( filePath ) );
			resultString = multipartRequest.finish();
		} 
		catch(Exception e) {
                owner.OnError( "UploadFile failed: " + e.toString() );
                status = "error";
		}
		if( callback!=null ) {
			// The response passes through DelayEffect.escapeText twice before it goes between the
			// escaped quotes of the third argument.
			owner.fireEventByName( callback + "(\\\"" + status + "\\\",\\\"" + filePath + "\\\",\\\"" + DelayEffect.escapeText( DelayEffect.escapeText( resultString ) ) + "\\\")" );
		}
	}
}
