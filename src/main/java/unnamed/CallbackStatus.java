package unnamed;

/**
 * Outcome of a GLView (FastCanvas) command reported back to the script.
 */
public enum CallbackStatus {
	OK, ERROR
}
