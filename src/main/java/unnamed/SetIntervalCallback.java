/*
 * Implements setInterval for the script engine: each call starts its own Timer, stores it in
 * ChromeClient.timers under the next timerId, and schedules an IntervalTask at a fixed rate. The
 * returned id is what the clear callback looks up to cancel it.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

public final class SetIntervalCallback implements JavaCallback {
	final ChromeClient chromeClient;

	public SetIntervalCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	private Integer scheduleInterval(V8Array parameters) {
		Object callback = parameters.get(0);
		Object intervalArg = parameters.get(1);
		long interval = ((Number) intervalArg).longValue();
		if (intervalArg instanceof Releasable) {
			((Releasable) intervalArg).release();
		}
		// Zero is raised to 1 ms and negatives become 0, e.g. 0 gives 1 and -5 gives 0.
		if (interval == 0) {
			interval = 1;
		} else if (interval < 0) {
			interval = 0;
		}
		if (DebugFlags.enabled) Log.d(ChromeClient.logTag, "interval: " + interval );
		
		Timer t = new Timer();
		Integer k = ++chromeClient.timerId;
		ChromeClient.timers.put(k, t);
		t.scheduleAtFixedRate(new IntervalTask(this, callback), interval, interval);
		return chromeClient.timerId;  // eg: For clearInterval
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return scheduleInterval(parameters);
	}
}
