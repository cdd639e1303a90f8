package unnamed;

/**
 * Logging switch for the NXT protocol traces.
 */
public final class DebugLog {
	public static boolean enabled = false;
}
