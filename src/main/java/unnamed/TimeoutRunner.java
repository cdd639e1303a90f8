/*
 * Runs a timeout's callback on the main thread: a V8Function is called with the engine as
 * receiver, a String is run as script, and the handle is released afterwards. Script errors go to
 * reportConsoleError with the file name and line.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.lanrino.ioioscript.ChromeClient;

final class TimeoutRunner implements Runnable {
	private TimeoutTask task;
	
	TimeoutRunner(TimeoutTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		try {
			if (task.callback instanceof V8Function) {
				((V8Function) task.callback).call(task.owner.chromeClient.jsEngine, null);
			} else if (task.callback instanceof String) {
				task.owner.chromeClient.jsEngine.executeScript(((String) task.callback), null, 0);
			}
			// Reached only when the call returns normally.
			if (task.callback instanceof Releasable) {
				((Releasable) task.callback).release();
			}
		} catch (V8ScriptExecutionException err) {
			if (DebugFlags.enabled) Log.d(ChromeClient.logTag, "Script error in " + err.getFileName() + "->" + err);
			task.owner.chromeClient.reportConsoleError(err.getMessage(), err.getLineNumber(), "file://" + err.getFileName());
		}
	}
}
