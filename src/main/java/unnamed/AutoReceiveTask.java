/*
 * Keeps a NetTransport connected and reads from it on a background thread until its running flag
 * is cleared. Each pass either reconnects or waits up to a minute for input. A reconnect reports
 * its outcome through the connect callback and pauses a second after a failure. Once a data mode
 * or delimiter has been configured, input goes byte by byte through handleByte. Before that, whole
 * messages from receiveMessage go to the receive callback as a Base64-wrapped script call. Any
 * exception ends the loop and is reported once as an error.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

final class AutoReceiveTask implements Runnable
{
	private String host;
	private int port;
	private String charset;
	private NetTransport client;
	private NetTransport owner;

	
	public AutoReceiveTask(NetTransport instance, NetTransport clientInstance, String address, int prt, String charSet)
	{
		owner = instance;
		client = clientInstance;
		host = address;
		port = prt;
		charset = charSet;
	}

	@Override
	public final void run()
	{
		try
		{
			while (client.running)
			{
				if (!client.comms.IsConnected())
				{
					boolean result = client.connect(host, port);
					if (!result && DebugFlags.enabled) { Log.d(NetTransport.logTag, "Connect failed"); }
					if (owner.connectCallback != null) {
						owner.eventSink.OnEvent(owner.connectCallback + "(" + result + ")");
					}
					if (!result)
					{
						Thread.sleep(1000);
						// continue goes straight back to the running check, so a disconnect during
						// retries stops the loop within about a second.
						continue;
					}
				}
				else
				{
	    			// Wait up to 60 sec for incoming data
	    			owner.comms.SetTimeout(60.0f);
	    			if (owner.configured) {
	    				byte[] buf = new byte[1];
	    				owner.comms.Receive(buf, 1);
	    				owner.handleByte(buf[0]);
	    			} else {
	    				String response = client.receiveMessage(charset);
	    				if ((response != null) && (client.receiveCallback != null)) {
	    					// Framed or raw, this JavaScript chain decodes the Base64 text and then the
	    					// UTF-8 bytes, so the text arrives as it was decoded here.
	    					String enc = Base64.encodeToString(response.getBytes("UTF-8"), Base64.NO_WRAP);
	    					client.eventSink.OnEvent(client.receiveCallback + "(decodeURIComponent(escape(atob(\\\"" + enc + "\\\"))))");
						}
	    			}					
				}
			}
		}
		catch(Exception ex)
		{
			owner.eventSink.OnError("AutoReceive failed: " + ex.toString());
		}
		
	}
}
