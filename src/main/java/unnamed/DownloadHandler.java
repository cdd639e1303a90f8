/*
 * Starts a system DownloadManager download for each file link the web view hands over, saving it
 * under the public Downloads folder, visible to the media scanner, with a notification shown while
 * it runs and after it completes.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import com.lanrino.ioioscript.WebViewIF;

public final class DownloadHandler implements DownloadListener {
	private WebViewIF webView;
	public DownloadHandler(WebViewIF webView) {
		this.webView = webView;
	}
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		if (DebugFlags.enabled) {
			Log.d(WebViewIF.logTag, "Downloading file: " + url);
		}
		String filename = url.substring(url.lastIndexOf("/") + 1);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		((DownloadManager)this.webView.host.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
