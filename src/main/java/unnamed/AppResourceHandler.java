package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

/** Serves the scripts folder to the WiFi IDE. */
public final class AppResourceHandler extends ResourceHandler
{
	private JettyServerManager manager;

	public AppResourceHandler(JettyServerManager manager)
	{
		this.manager = manager;
	}
}
