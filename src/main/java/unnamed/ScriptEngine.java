/*
 * V8 runtime that sends script errors to the client console: executeScript runs the script through
 * V8 and, on a V8ScriptException, reports message, line and file to ChromeClient and returns null
 * instead of throwing.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8ScriptException;
import com.lanrino.ioioscript.ChromeClient;

public final class ScriptEngine extends V8 {

	private ChromeClient client;

	public ScriptEngine(ChromeClient client) {
		super();
		this.client = client;
	}

	@Override
	public final Object executeScript(String scriptBody, String logInfo, int lineNumber) {
		Object o = null;
		try {
			o = super.executeScript(scriptBody, logInfo, lineNumber);
		} catch (V8ScriptException e) {
			if (DebugFlags.enabled)
				Log.d(ChromeClient.logTag, "Script error in " + e.getFileName() + "->" + e);
			client.reportConsoleError(e.getMessage(), e.getLineNumber(), "file://" + e.getFileName());
		}
		return o;
	}
}
