/*
 * Handles uncaught exceptions only by logging the throwable, with its stack trace, at error level
 * under the script host's log tag.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {
    private IOIOScript script;

    public CrashLogger(IOIOScript script) {
        this.script = script;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable ex) {
        Log.e(IOIOScript.logTag, "DS-Uncaught Exception: ", ex);
    }
}
