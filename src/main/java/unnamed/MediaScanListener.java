/*
 * Completion handler for media scanner requests; it only logs the scanned path and the resulting
 * content URI when debug logging is on.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	private ChromeClient client;

	public MediaScanListener(ChromeClient client) {
		this.client = client;
	}

	public void onScanCompleted(String path, Uri uri) {
		if (DebugFlags.enabled)
			Log.i(ChromeClient.logTag, "Scanned " + path + "-> uri=" + uri);
	}
}
