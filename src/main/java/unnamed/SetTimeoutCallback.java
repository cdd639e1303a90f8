/*
 * Implements setTimeout: each call starts its own Timer, registers it in ChromeClient.timers under
 * an incremented timerId, and schedules one TimeoutTask after the delay. The returned id lets the
 * clear callback cancel it.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

public final class SetTimeoutCallback implements JavaCallback {
	final ChromeClient chromeClient;

	public SetTimeoutCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	private Integer scheduleTimeout(V8Array parameters) {
		Object callback = parameters.get(0);
		Object delayArg = parameters.get(1);
		long delay = ((Number) delayArg).longValue();
		if (delayArg instanceof Releasable) {
			((Releasable) delayArg).release();
		}
		// A delay of 0 becomes 1 ms and a negative one becomes 0, e.g. -20 runs as soon as
		// possible.
		if (delay == 0) {
			delay = 1;
		} else if (delay < 0) {
			delay = 0;
		}
		if (DebugFlags.enabled) Log.d(ChromeClient.logTag, "delay: " + delay );
		
		Timer t = new Timer();
		Integer k = ++chromeClient.timerId;
		ChromeClient.timers.put(k, t);
		t.schedule(new TimeoutTask(this, callback), delay);
		return chromeClient.timerId;  // eg: For clearTimeout
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return scheduleTimeout(parameters);
	}
}
