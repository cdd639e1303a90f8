/*
 * Embedded Jetty web server set up by script calls. The constructor creates the port connector and
 * a root servlet context. Setters record redirects, the resource folder, upload settings, the log
 * path and websocket callbacks, and start() builds these into the handler chain and starts
 * serving. A WebSocketServer wraps the whole chain. Settings read in start() must be made before
 * it, while addRule and getStatus need start() first because the websocket server is created
 * there.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class JettyServer implements IBase {
	private static String TAG = "Nxt";
	private String options;
	private String resourceBase;
	private String uploadFolder;
	private String uploadCallback;
	private Server server;
	private ServletContextHandler contextHandler;
	private HandlerList handlers;
	public static volatile String baseUrl;
	private WebSocketServer wsServer;
	private String logPath;
	private String id;
	/**
	 * Maps each redirect URL pattern to its target location; these become rewrite rules only when
	 * start() runs.
	 */
	private HashMap redirects;
	private String wsOpenCallback, wsMessageCallback, wsCloseCallback;
	public JettyServer(IEvent event, int port, String options) {
		this.resourceBase = null;
		this.uploadCallback = null;
		this.uploadFolder = null;
		this.handlers = new HandlerList();
		this.logPath = null;
		this.redirects = new HashMap();
		this.options = options.toLowerCase();
		if (DebugFlags.enabled) {
			Log.d(TAG, "Creating Jetty server on port " + port);
		}
		this.server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setPort(port);
		// Connections idle for 300000 ms (five minutes) are closed.
		connector.setMaxIdleTime(300000);
		this.server.setConnectors(new Connector[] {connector});
		this.contextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		this.contextHandler.setContextPath("/");
	}
	public static void setBaseUrl(String baseUrl) {
		JettyServer.baseUrl = baseUrl;
	}
	@Override
	public final void SetId(String id) {
		this.id = id;
	}
	public final void start() throws Exception {
		// Jetty's HandlerList offers a request to each handler in the order added until one
		// handles it, so servlets come first, then redirects, then static files.
		this.handlers.addHandler(this.contextHandler);
		if (!this.redirects.isEmpty()) {
			RewriteHandler rewriteHandler = new RewriteHandler();
			Iterator<String> iterator = this.redirects.keySet().iterator();
			while (iterator.hasNext())
			{
				String pattern = iterator.next();
				String location = (String)this.redirects.get(pattern);
				RedirectPatternRule rule = new RedirectPatternRule();
				rule.setPattern(pattern);
				rule.setLocation(location);
				rewriteHandler.addRule(rule);
			}
			this.handlers.addHandler(rewriteHandler);
		}
		StaticResourceHandler resourceHandler = new StaticResourceHandler(this);
		// Without a set folder, files come from "/sdcard/" plus the app name; either path goes
		// through AppUtils.resolvePath.
		if (this.resourceBase != null) {
			resourceHandler.setResourceBase(AppUtils.resolvePath(this.resourceBase, null));
		}
		else {
			resourceHandler.setResourceBase(AppUtils.resolvePath("/sdcard/" + IOIOScript.appName, null));
		}
		// Flags are found as substrings anywhere in the lowercased options, so "ListDir,Upload"
		// turns on both directory listing and the upload servlet.
		if (this.options.indexOf("listdir") >= 0) {
			resourceHandler.setDirectoriesListed(true);
		}
		if (this.options.indexOf("nowelcome") >= 0) {
			// With "nowelcome", directory requests look for "__index__.html" instead of
			// "index.html".
			resourceHandler.setWelcomeFiles(new String[] { "__index__.html" });
		}
		else {
			resourceHandler.setWelcomeFiles(new String[] { "index.html" });
		}
		this.handlers.addHandler(resourceHandler);
		if (this.options.indexOf("upload") >= 0) {
			ServletHolder holder = new ServletHolder(UploadServlet.class);
			holder.setInitParameter("IsIDE", "no");
			// Folder and callback are read from the setters at this point, so those setters must
			// be called before start(); unset values are passed as null.
			holder.setInitParameter("Folder", this.uploadFolder);
			holder.setInitParameter("OnUpload", this.uploadCallback);
			this.contextHandler.addServlet(holder, "/upload");
		}
		this.wsServer = new WebSocketServer();
		// The websocket server becomes the server's top handler and forwards to the handler list.
		// It receives the options, log path and the three callbacks before the server starts.
		this.server.setHandler(this.wsServer);
		this.wsServer.setHandler(this.handlers);
		this.wsServer.setOptions(this.options);
		this.wsServer.logPath = this.logPath;
		this.wsServer.openCallback = this.wsOpenCallback;
		this.wsServer.messageCallback = this.wsMessageCallback;
		this.wsServer.closeCallback = this.wsCloseCallback;
		if (DebugFlags.enabled) {
			Log.d(TAG, "Starting Jetty server...");
		}
		this.server.start();
	}
	public final void setResourceBase(String path) {
		this.resourceBase = path;
	}
	public final void addRedirect(String pattern, String redirect) {
		this.redirects.put(pattern, redirect);
	}
	public final void addRule(String pattern, String ruleData, int ruleType) {
		// Needs start() to have run, since wsServer is created there.
		this.wsServer.addRule(pattern, ruleData, ruleType);
	}
	public final void stop(boolean destroy) throws Exception {
		if (DebugFlags.enabled) {
			Log.d(TAG, "Stopping Jetty server...");
		}
		this.server.stop();
		if (destroy) {
			this.server.destroy();
		}
	}
	public final String getStatus() {
		return this.wsServer.getStatus();
	}
	public final void setUploadFolder(String folder) {
		this.uploadFolder = folder;
	}
	public final void addCallbackServlet(String url, String callback) {
		// Each call maps one URL path on the root context to a JsCallbackServlet, which gets the
		// script callback name as its "callback" init parameter.
		ServletHolder holder = new ServletHolder(JsCallbackServlet.class);
		holder.setInitParameter("callback", callback);
		this.contextHandler.addServlet(holder, url);
	}
	public final void setUploadCallback(String callback) {
		this.uploadCallback = callback;
	}
	// Script functions called when a websocket client connects, sends a message or disconnects.
	public final void setWebSocketCallbacks(String open, String message, String close) {
		this.wsOpenCallback = open;
		this.wsMessageCallback = message;
		this.wsCloseCallback = close;
	}
	public final void setLogPath(String path) {
		this.logPath = path;
		// Also pushed to a websocket server that already exists, so the log path can change before
		// or after start().
		if (this.wsServer != null) {
			this.wsServer.logPath = this.logPath;
		}
	}
}
