package unnamed;

/**
 * The callback of one GLView command: its id and the sender that reports its result.
 */
public final class ScriptCallback {
	private String id;
	private ScriptEventSender sender;
	public ScriptCallback(String id, ScriptEventSender sender) {
		this.id = id;
		this.sender = sender;
	}
	public final void sendResult(CallbackResult result) {
		// Any status other than OK is reported as a failure.
		sender.send(id, result.status == CallbackStatus.OK, result.message);
	}
}
