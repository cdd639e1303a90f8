/*
 * Cancels a timer made by the set-timeout or set-interval callbacks: the first argument is the id
 * they returned, used as the key into the shared ChromeClient.timers map, and the entry is removed
 * after cancel.
 */
package unnamed;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

public final class ClearTimeoutCallback implements JavaVoidCallback {
	private ChromeClient chromeClient;

	public ClearTimeoutCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void invoke(V8Object receiver, V8Array parameters) {
		// A missing or non-numeric argument throws into the empty catch, while an unknown id
		// simply finds no timer.
		try {
			Object parameter = parameters.get(0);
			int timerId = ((Number) parameter).intValue(); 
			if (parameter instanceof Releasable) {
				((Releasable) parameter).release();
			}
			Timer t = (Timer) ChromeClient.timers.get(timerId);
			if (t != null) {
				t.cancel();
				ChromeClient.timers.remove(timerId);
			}
		} catch (Exception err) {
			// ignore missing argument, etc
		}
	}
}
