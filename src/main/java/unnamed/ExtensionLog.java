package unnamed;

import android.util.Log;

/**
 * Static logging helpers. Every method writes only when the tag "ExtensionUtils" is loggable at
 * DEBUG level.
 */
public final class ExtensionLog 
{
	private static String logTag = "ExtensionUtils";
	
    /**
     * Log verbose message, only if debugging is enabled by system property.
     * @param message The message to log.
     */
    public static void logVerbose(String message) {
        if (isLoggable()) {
            Log.v(logTag, message);
        }
    }

    /**
     * Log error message and throwable, only if debugging is enabled by system property.
     * @param message The message to log.
     * @param t The throwable to log.
     */
    public static void logErrorThrowable(String message, Throwable t) {
        if (isLoggable()) {
            Log.e(logTag, message, t);
        }
    }

    /**
     * Return true if loggable debugging is enabled by system property.
     * @return true if loggable debugging is enabled by system property.
     */
    private static boolean isLoggable() {
        // One threshold for all levels: warnings and errors are dropped too when DEBUG is not
        // enabled for the tag.
        return Log.isLoggable(logTag, Log.DEBUG);
    }

    /**
     * Log error message, only if debugging is enabled by system property.
     * @param message The message to log.
     */
    public static void logError(String message) {
        if (isLoggable()) {
            Log.e(logTag, message);

        }
    }

    /**
     * Log warning message and throwable, only if debugging is enabled by system property.
     * @param message The message to log.
     * @param t The throwable to log.
     */
    public static void logWarningThrowable(String message, Throwable t) {
        if (isLoggable()) {
            Log.w(logTag, message, t);
        }
    }

    /**
     * Log warning message, only if debugging is enabled by system property.
     * @param message The message to log.
     */
    public static void logWarning(String message) {
        if (isLoggable()) {
            Log.w(logTag, message);
        }
    }

    /**
     * Log debug message, only if debugging is enabled by system property.
     * @param message The message to log.
     */
    public static void logDebug(String message) {
        if (isLoggable()) {
            Log.d(logTag, message);

        }
    }
}
