package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

/** Serves the static files of a script's web server. */
public final class StaticResourceHandler extends ResourceHandler
{
	private JettyServer server;

	public StaticResourceHandler(JettyServer server)
	{
		// Only the owning server is kept here. File serving comes from ResourceHandler.
		this.server = server;
	}
}
