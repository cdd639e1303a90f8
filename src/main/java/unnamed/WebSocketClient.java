/*
 * Serves one WebSocket connection for a WebSocketServer. It joins the server's client list on open
 * and leaves it on close. It passes each text message to the script callbacks with its key and
 * index, first echoing the message to every client when broadcast is on.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.websocket.WebSocket;

final class WebSocketClient implements WebSocket.OnTextMessage
{
	private WebSocketServer owner;
	int clientIndex;
	WebSocket.Connection connection;
	String clientKey;
	
	public WebSocketClient(WebSocketServer owner, String key) {
		this.owner = owner;
		this.clientKey = key;
		// The shared counter is pre-incremented, so the first client gets index 1.
		clientIndex = ++owner.clientCounter;
	}
	
	@Override
	public final void onClose(int closeCode, String reason)
	{
		owner.clients.remove(this);
		if (owner.closeCallback != null) {
			ScriptBridge.fireEvent(owner.closeCallback + "(\\\"" + clientKey + "\\\"," + clientIndex + ")", false);
		}
	}

	@Override
	public final void onMessage(String message)
	{
		if (owner.broadcast) {
			// Iterates over a snapshot, so clients added or removed meanwhile do not disturb the
			// loop; the sender also receives its own message. A failed send disconnects only that
			// client.
			for (Object o : owner.clients.toArray()) {
				WebSocketClient client = (WebSocketClient) o;
				try {
					client.connection.sendMessage(message);
				} catch (IOException e) {
					Log.e(WebSocketServer.TAG, "WebSock error: ", e);
					client.connection.disconnect();
				}
			}
		}
		if (owner.messageCallback != null) {
	    	// The UTF-8 bytes go out in Base64, and the script rebuilds the string with atob,
	    	// escape and decodeURIComponent.
	    	String s = Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			ScriptBridge.fireEvent(owner.messageCallback + "(decodeURIComponent(escape(atob(\\\"" + s + "\\\"))),\\\"" + clientKey + "\\\"," + clientIndex + ")", false);
		}
	}

	@Override
	public final void onOpen(org.eclipse.jetty.websocket.WebSocket.Connection connection)
	{
		this.connection = connection;
		owner.clients.add(this);
		if (owner.openCallback != null) {
			ScriptBridge.fireEvent(owner.openCallback + "(\\\"" + clientKey + "\\\"," + clientIndex + ")", false);
		}
	}

}
