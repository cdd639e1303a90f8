/*
 * Forwards each received intent's extras as JSON to a named script function via
 * ioioManager.fireEventByName; with a null name it does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.ChromeClient;

public final class ScriptReceiver extends BroadcastReceiver {
	private String callback;
	private ChromeClient chromeClient;

	public ScriptReceiver(ChromeClient chromeClient, String callback) {
		this.chromeClient = chromeClient;
		this.callback = callback;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (callback != null) {
			// Double quotes are backslash-escaped so the JSON can sit inside the quoted call text.
			String json = AppUtils.extrasToJson(intent).replace("\"", "\\\"");
			chromeClient.ioioManager.fireEventByName(callback + "(" + json + ")");
		}
	}
}
