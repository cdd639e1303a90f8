/*
 * Client for a remote JSON store. load and save build a JSON request body from the store key, file
 * name and options, then send it through the ScriptBridge HTTP request, which hands the parsed
 * response to the named script callback. Each request first passes through throttle, which keeps
 * calls at least minIntervalMs apart.
 */
package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;

public final class JsonStore implements IBase {

	private String id;
	private String key;

	private long minIntervalMs = 3000; // 3sec
	private long lastRequestTime = 0;

	private Context context;

	private ScriptBridge bridge;

	// Store server address (system property "jsonstore.url"; this machine by default).
	private static String server = System.getProperty("jsonstore.url", "http://localhost");

	public JsonStore(Context context, ScriptBridge bridge, String key) {
		this.context = context;
		this.bridge = bridge;
		this.key = key;
	}

	/**
	 * Blocks the caller behind a dialog until 3000 ms have passed since the last request, e.g. a
	 * call 1000 ms after the previous one waits 2000 ms. In a service the thread sleeps; otherwise
	 * it waits through AppUtils.waitMillis.
	 */
	private void throttle() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastRequestTime;
		if (elapsed < minIntervalMs) {
			bridge.showDialog("", "", null);
			if (ChromeClient.inService) {
				try {
					Thread.sleep(minIntervalMs - elapsed);
				} catch (Exception e) {
				}
			} else {
				AppUtils.waitMillis((int) (minIntervalMs - elapsed));
			}
			bridge.dismissDialogs();
		}
		// Stamped after any wait, so the next gap counts from this request.
		lastRequestTime = System.currentTimeMillis();
	}

	public final void SetId(String id) {
		this.id = id;
	}

	public final void load(String file, String callback, String options) throws Exception {
		throttle();
		String json = "{\"key\":\"" + key + "\",\"file\":\"" + file + "\",\"options\":\"" + options + "\",\"id\":\"_data\"}";
		bridge.httpRequest("json", server, "/store/load", json, null, callback, "parse");
	}

	public final void save(String file, String value, String callback, String options) throws Exception {
		throttle();
		// value is inserted unquoted, so it must already be valid JSON text.
		String json = "{\"key\":\"" + key + "\",\"file\":\"" + file + "\",\"options\":\"" + options + "\",\"id\":\"_data\",\"value\":" + value + "}";
		bridge.httpRequest("json", server, "/store/save", json, null, callback, "parse");

	}

}
