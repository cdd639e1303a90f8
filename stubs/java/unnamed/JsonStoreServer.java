// Stands in for the JSON store server that JsonStore calls (not available): POST /store/save keeps the
// request's "value" under its key and file, POST /store/load answers it back. Point the "jsonstore.url"
// setting at it.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JsonStoreServer {
	private final Map<String, String> store = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public JsonStoreServer(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/store/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			String slot = req.getString("key") + "/" + req.getString("file");
			if (ex.getRequestURI().getPath().endsWith("/save")) {
				store.put(slot, String.valueOf(req.opt("value")));
				reply = "{\"status\":\"ok\"}";
			} else {
				String value = store.get(slot);
				reply = value != null ? value : "null";
			}
		} catch (Exception e) {
			reply = "{\"status\":\"error\",\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] body = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
