/*
 * Opens a connection off the caller's thread and reports true or false to the connect callback as
 * a script call; an exception is reported as an error instead of a callback.
 */
package unnamed;

import android.util.Log;

final class NetConnectTask implements Runnable
{
	private String host;
	private int port;
	private NetTransport client;
	
	public NetConnectTask(NetTransport instance, String ip, int p)
	{
		client = instance;
		host = ip;
		port = p;
	}
	
	@Override
	public final void run()
	{
		try
		{
			boolean result = client.connect(host, port);
			if (!result && DebugFlags.enabled) { Log.d(NetTransport.logTag, "Connect failed"); }
			if (client.connectCallback != null) {
				client.eventSink.OnEvent(client.connectCallback + "(" + result + ")");
			}
		}
		catch(Exception ex)
		{
			client.eventSink.OnError("Connect failed: " + ex.toString());
		}
	}
}
