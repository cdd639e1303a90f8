/*
 * Runnable body of one interval task. It runs the task's callback in the owning client's V8
 * engine, calling it as a function or executing it as script text, and sends script errors to the
 * client console instead of throwing them.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8ScriptExecutionException;
import com.lanrino.ioioscript.ChromeClient;

final class IntervalRunner implements Runnable {

	private IntervalTask task;

	IntervalRunner(IntervalTask task) {
		super();
		this.task = task;
	}

	public final void run() {
		try {
			// Callbacks of any other type are skipped without notice.
			if (task.callback instanceof V8Function)
				((V8Function) task.callback).call(task.owner.chromeClient.jsEngine, null);
			else if (task.callback instanceof String)
				task.owner.chromeClient.jsEngine.executeScript((String) task.callback, null, 0);
		} catch (V8ScriptExecutionException e) {
			if (DebugFlags.enabled)
				Log.d(ChromeClient.logTag, "Script error in " + e.getFileName() + "->" + e);
			task.owner.chromeClient.reportConsoleError(e.getMessage(), e.getLineNumber(), "file://" + e.getFileName());
		}
	}
}
