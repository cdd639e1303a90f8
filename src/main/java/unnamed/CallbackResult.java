package unnamed;

/**
 * A status and its message (text or a boolean as text) for a ScriptCallback.
 */
public final class CallbackResult {
	public final CallbackStatus status;
	public final String message;
	public CallbackResult(CallbackStatus status, String message) {
		this.status = status;
		this.message = message;
	}
	/**
	 * The boolean is stored as the text "true" or "false".
	 */
	public CallbackResult(CallbackStatus status, boolean value) {
		this(status, Boolean.toString(value));
	}
}
