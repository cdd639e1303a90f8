package unnamed;

/** Global logging and run-mode switches. */
public final class DebugFlags {
	/** Debug logging (set by the "debug" app option) */
	public static boolean enabled = false;
	/** Echo script console output to the debug log */
	public static boolean consoleLogging = false;
	/** Game mode: the main script is not loaded into the page */
	public static boolean gameMode = false;
}
