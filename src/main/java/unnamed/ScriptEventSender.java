package unnamed;

import com.lanrino.ioioscript.IEvent;

/**
 * Sends GLView command results to the script through the view's event handler.
 */
public final class ScriptEventSender {
	private IEvent script;
	public ScriptEventSender(IEvent script) {
		this.script = script;
	}
	public final void send(String callbackId, boolean success, String data) {
		// With no handler, results are dropped silently.
		if (script != null)
			script.OnEvent(callbackId, success, data);
	}
}
