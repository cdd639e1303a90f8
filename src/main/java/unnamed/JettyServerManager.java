/*
 * Builds and runs an embedded Jetty server on port 8088. It serves the app folder and the IDE and
 * upload servlets behind a WebSocketServer. start builds the chain: the WebSocketServer is
 * outermost and wraps a list made of an /edit redirect rewriter, the static resource handler and a
 * servlet context with sessions. setBasePath and setIndexPath work before or after start, because
 * start copies the stored values and later calls update the handler directly. log and loadUrl send
 * text to connected clients through the WebSocketServer, which exists only once start has run.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import org.eclipse.jetty.rewrite.handler.RedirectPatternRule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class JettyServerManager 
{
	private Server server;	
	private HandlerList handlers = new HandlerList();	
	private WebSocketServer rootHandler;
	private String basePath = null;
	private String indexPath = null;
	private Context context;
    private static String TAG = "Nxt";
		
	// The port argument is not used; the server always listens on 8088.
	public JettyServerManager( Context context, int port ) {
		this.context = context;
        if( DebugFlags.enabled ) Log.d( TAG, "Creating Jetty server on port " + 8088 );
		// Creating the Server opens nothing yet; the port is bound when server.start() runs.
		server = new Server(8088);
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
		if( rootHandler!=null ) rootHandler.basePath = this.basePath;
	}
	
	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
		if( rootHandler!=null ) rootHandler.indexPath = this.indexPath;
	}
	
	// Send a log line to the connected IDE clients.
	public void log( String msg ) {
		if( rootHandler!=null ) rootHandler.broadcast( msg, null, -1 );
	}
	
	// The password the IDE asks of a browser (IdeServlet reads it from the app's preferences).
	public void setPassword( String pass ) {
		AppUtils.setPreference( context, "Password", pass, IOIOScript.prefsFile );
	}
	
	public void loadUrl( String url ) {
		rootHandler.broadcast(url, null, -1 );
	}
	
	public void start()
		throws Exception	{
		AppResourceHandler resourceHandler = new AppResourceHandler( this );
		
	    RewriteHandler rewriteHandler = new RewriteHandler();

	    // Both /edit and any path below it redirect to /.edit.
	    RedirectPatternRule rule = new RedirectPatternRule();
	    rule.setPattern("/edit");
	    rule.setLocation("/.edit");
	    rewriteHandler.addRule( rule );
	    
	    rule = new RedirectPatternRule();
	    rule.setPattern("/edit/*");
	    rule.setLocation("/.edit");
	    rewriteHandler.addRule( rule );
				
	    handlers.addHandler( rewriteHandler );	    
	    
	    resourceHandler.setResourceBase( AppUtils.resolvePath( "/sdcard/" + IOIOScript.appName, null ) );
	    resourceHandler.setDirectoriesListed(true);
	    // When a directory is requested, .redirect.html is tried before index.html.
	    resourceHandler.setWelcomeFiles(new String[]{ ".redirect.html", "index.html" });

	    handlers.addHandler( resourceHandler );
	    
        // Session support is needed because IdeServlet keeps the login in an HTTP session.
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        context.setContextPath("/");
        ServletHolder uploader = new ServletHolder( UploadServlet.class );
        ServletHolder ide = new ServletHolder( IdeServlet.class );
        context.addServlet(uploader, "/uploader");
        // IsIDE set to yes makes UploadServlet fire the IDE refresh event when an upload creates
        // folders or matching images.
        uploader.setInitParameter("IsIDE", "yes");
        context.addServlet(ide, "/ide");
        handlers.addHandler(context);
	    
		this.rootHandler = new WebSocketServer();
	    server.setHandler( rootHandler );
	    rootHandler.setHandler( handlers );
	    
	    rootHandler.basePath = basePath;
	    rootHandler.indexPath = indexPath;
	    
	    if( DebugFlags.enabled ) Log.d( TAG, "Starting Jetty server..." );
		server.start();
	}
	
	public void stop( boolean fileChange ) 
			throws Exception {
        if( DebugFlags.enabled ) Log.d( TAG, "Stopping Jetty server..." );
        server.stop();
        server.destroy();
	}
}
