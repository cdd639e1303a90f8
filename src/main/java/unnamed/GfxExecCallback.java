/*
 * Forwards a four-argument script call to GLViewIF.instance.exec, passing the first, third and
 * fourth arguments as strings. The second argument is not passed on but is still released with the
 * others.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.GLViewIF;

public final class GfxExecCallback implements JavaVoidCallback {
	private ChromeClient chromeClient;

	public GfxExecCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void invoke(V8Object receiver, V8Array parameters) {
		Object arg1 = parameters.get(0);
		Object arg2 = parameters.get(1);
		Object arg3 = parameters.get(2);
		Object arg4 = parameters.get(3);

		// A failed cast or an exception inside exec is logged and swallowed, so the release steps
		// below still run.
		try {
			GLViewIF.instance.exec(
			(String) arg1,
			(String) arg3,
			(String) arg4
			);
		} catch (Exception e) {
			Log.e(ChromeClient.logTag, "Failed to execute _GfxExec function", e);
		}
		if (arg1 instanceof Releasable) {
			((Releasable) arg1).release();
		}
		if (arg2 instanceof Releasable) {
			((Releasable) arg2).release();
		}
		if (arg3 instanceof Releasable) {
			((Releasable) arg3).release();
		}
		if (arg4 instanceof Releasable) {
			((Releasable) arg4).release();
		}
	}
}
