/*
 * Script-callable function that stops a repeating timer. It reads a numeric timer id from the
 * first argument, cancels the matching Timer in ChromeClient's shared timers collection and
 * removes that entry.
 */
package unnamed;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

public final class ClearIntervalCallback implements JavaVoidCallback {

	private ChromeClient client;

	public ClearIntervalCallback(ChromeClient client) {
		this.client = client;
	}

	public final void invoke(V8Object receiver, V8Array parameters) {
		try {
			Object parameter = parameters.get(0);
			int timerId = ((Number) parameter).intValue();
			// The V8 handle is released once its number has been read.
			if (parameter instanceof Releasable)
				((Releasable) parameter).release();
			// An unknown id gives null and nothing happens; a missing or non-numeric argument
			// throws and is swallowed below.
			final Timer taskTimer = (Timer) ChromeClient.timers.get(timerId);
			if (taskTimer != null) {
				taskTimer.cancel();
				ChromeClient.timers.remove(Integer.valueOf(timerId));
			}
		} catch (Exception e) {
		}
	}
}
