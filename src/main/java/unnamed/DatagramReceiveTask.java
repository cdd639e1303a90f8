/*
 * Listens for UDP datagrams on a background thread until the transport's running flag is cleared,
 * passing each one's text and sender address to the receive callback as two script arguments. Each
 * receive waits at most 3000 ms, so the loop rechecks running at least that often, and an
 * exception is reported without ending the loop.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

final class DatagramReceiveTask implements Runnable
{
	private String charset;
	private int port;
	private NetTransport client;
	private NetTransport owner;

	
	public DatagramReceiveTask(NetTransport owner, NetTransport client, String charSet, int prt)
	{
		this.owner = owner;
		this.client = client;
		charset = charSet;
		port = prt;
	}

	@Override
	public final void run()
	{
		while (client.running)
		{
			try
			{
				String response = owner.receiveDatagramText(charset, port, 3000);
				if (response != null) {
					if (client.receiveCallback != null) {
						if (DebugFlags.enabled) {
							Log.d(NetTransport.logTag, "Got data");
						}
						String enc = Base64.encodeToString(response.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
						InetAddress srcAddress = owner.receivePacket.getAddress();
						String addressString = (srcAddress != null) ? srcAddress.getHostAddress() : "0.0.0.0";
						client.eventSink.OnEvent(client.receiveCallback + "(decodeURIComponent(escape(atob(\\\"" + enc + "\\\"))),\\\""
								+ addressString + "\\\")", true);
					}
				}
			}
			catch(Exception ex)
			{
				owner.eventSink.OnError("AutoReceiveDatagram failed: " + ex.toString());
			}
		}
	}
}
