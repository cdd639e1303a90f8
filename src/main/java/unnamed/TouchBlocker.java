/*
 * Touch listener that consumes every touch on the view it is attached to by returning true,
 * logging each one when debug logging is on.
 */
package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {

	private ScriptDialog dialog;

	TouchBlocker(ScriptDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (DebugFlags.enabled)
			Log.d(ScriptDialog.TAG, "touch");
		return true;
	}

}
