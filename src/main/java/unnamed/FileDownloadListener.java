/*
 * Hands each download that the WebView requests to the system DownloadManager. The file goes to
 * the public Downloads folder under the last path segment of its URL, with a notification that
 * stays visible after it completes.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import com.lanrino.ioioscript.IOIOScript;

public final class FileDownloadListener implements DownloadListener {
	
	private IOIOScript script;
	
	public FileDownloadListener(IOIOScript script) {
		this.script = script;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		if (DebugFlags.enabled) Log.d(IOIOScript.logTag, "Downloading file: " + url);
		// Takes the text after the last slash, so a URL ending in /files/a.zip is saved as a.zip.
		String filename = url.substring(url.lastIndexOf("/")+1);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		DownloadManager dm = (DownloadManager) script.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns at once. The transfer itself runs in the system download service.
		dm.enqueue(request);
	}
}
