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

	private ScriptBridge httpClient;

	// Store server address (system property "jsonstore.url"; this machine by default).
	private static String server = System.getProperty("jsonstore.url", "http://localhost");

	public JsonStore(Context context, ScriptBridge scriptBridgeJson, String key) {
		this.context = context;
		this.httpClient = scriptBridgeJson;
		this.key = key;
	}

	private void throttle() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastRequestTime;
		if (elapsed < minIntervalMs) {
			httpClient.showDialog("", "", (DialogSettings) null);
			if (ChromeClient.inService) {
				try {
					Thread.sleep(minIntervalMs - elapsed);
				} catch (Exception e) {
				}
			} else {
				AppUtils.waitMillis((int) (minIntervalMs - elapsed));
			}
			httpClient.dismissDialogs();
		}
		lastRequestTime = System.currentTimeMillis();
	}

	public final void SetId(String id) {
		this.id = id;
	}

	public final void load(String file, String callback, String options) throws Exception {
		throttle();
		String json = "{\"key\":\"" + key + "\",\"file\":\"" + file + "\",\"options\":\"" + options + "\",\"id\":\"_data\"}";
		httpClient.httpRequest("json", server, "/store/load", json, null, callback, "parse");
	}

	public final void save(String file, String value, String callback, String options) throws Exception {
		throttle();
		String json = "{\"key\":\"" + key + "\",\"file\":\"" + file + "\",\"options\":\"" + options + "\",\"id\":\"_data\",\"value\":" + value + "}";
		httpClient.httpRequest("json", server, "/store/save", json, null, callback, "parse");

	}

}
