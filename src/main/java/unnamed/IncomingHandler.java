/*
 * Dispatches each client message by its "cmd" string: a register request adds the sender to the
 * service's client table, a foreground request starts the service's foreground notification, and
 * anything else goes to the script.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanrino.droidscript.ScriptService;

/** Handles messages sent to the script service by its clients (see ServiceClient). */
public final class IncomingHandler extends Handler {
	private ScriptService service;

	public IncomingHandler(ScriptService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		Bundle b = msg.getData();
		String cmd = b.getString("cmd");
		if (DebugFlags.enabled) Log.d("Nxt", "Service: Got command from client: " + cmd);

		// Registration also needs what == 1; a "_register" with any other what falls through to
		// the script. Registering the same messenger again replaces its entry.
		if (msg.what == 1 && "_register".equals(cmd)) {
			// Clients are keyed by their messenger's hash code (see ScriptService.sendToClient).
			service.clients.put(msg.replyTo.hashCode(), new ClientInfo(msg.replyTo, b.getString("name"), b.getString("file"), b.getString("options")));
		}
		else if ("_foreground".equals(cmd)) {
			try {
				// A failure is only logged, and the client is sent no reply.
				service.startForegroundNotification(b.getString("title"), b.getString("text"), b.getString("largeIcon"), b.getString("smallIcon"), b.getString("importance"));
			} catch (Exception e) {
				Log.e("Nxt", "Failed to start foreground", e);
			}
		}
		else service.forwardToScript(msg);
	}
}
