package unnamed;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

/**
 * Root handler of the script and IDE web servers: accepts websocket clients, answers rule
 * patterns and passes every other request on to the wrapped handlers.
 */
public final class WebSocketServer extends WebSocketHandler
{
	static String TAG = "Nxt";
	int clientCounter = 0;
	/**
	 * Clients join and leave on socket threads, so the set is synchronized.
	 */
	Set clients = Collections.synchronizedSet(new HashSet());
	String openCallback = null;
	String closeCallback = null;
	String messageCallback = null;
	boolean broadcast = false;		// Echo each received message to all clients
	public String logPath = null;	// File that requests are logged to (if set)
	public String basePath = null;
	public String indexPath = null;
	private ArrayList rules = new ArrayList();

	@Override
	public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
	{
		return new WebSocketClient(this, request.getRemoteAddr());
	}

	public void setOptions(String options)
	{
		// This is a substring test, so any option text containing "broadcast" turns echoing on.
		broadcast = options.contains("broadcast");
	}

	// Requests whose path matches pattern (a trailing '*' matches any rest) are answered with
	// data and the HTTP status code given as type.
	public void addRule(String pattern, String data, int type)
	{
		rules.add(new Object[] { pattern, data, type });
	}

	public String getStatus()
	{
		// Reported as "state,count", e.g. "STARTED,2".
		return AbstractLifeCycle.getState(getServer()) + "," + clients.size();
	}

	// Send a message to the client with the given index, or to all when index is -1.
	public void broadcast(String msg, String key, int index)
	{
		// toArray copies the set under its lock, so clients joining or leaving during the sends
		// cannot break this loop.
		for (Object o : clients.toArray()) {
			WebSocketClient client = (WebSocketClient)o;
			if (index != -1 && client.clientIndex != index) continue;
			if (key != null && !key.equals(client.clientKey)) continue;
			try { client.connection.sendMessage(msg); }
			catch (IOException e) { Log.e(TAG, "WebSock send error: ", e); }
		}
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		// The file is opened in append mode and closed for each request, so every line is on disk
		// before the request is answered.
		if (logPath != null) {
			FileWriter log = new FileWriter(logPath, true);
			log.write(request.getRemoteAddr() + " " + request.getMethod() + " " + target + "\n");
			log.close();
		}
		// Rules are tried in the order they were added, and the first match wins.
		for (Object o : rules) {
			Object[] rule = (Object[])o;
			String pattern = (String)rule[0];
			if (pattern.endsWith("*") ? target.startsWith(pattern.substring(0, pattern.length() - 1)) : target.equals(pattern)) {
				response.setStatus((Integer)rule[2]);
				response.getWriter().print((String)rule[1]);
				baseRequest.setHandled(true);
				return;
			}
		}
		// Only requests that no rule answered reach the websocket handling and the wrapped
		// handlers.
		super.handle(target, baseRequest, request, response);
	}
}
