/*
 * When run, registers a "ScaleFromBottom" handler, with null and 0, on the script's menuOverlay,
 * and does nothing while menuOverlay is null.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Runs the "ScaleFromBottom" transition on the menuOverlay view.
 */
public final class ScaleFromBottomTask implements Runnable {
	
	private IOIOScript script;
	
	public ScaleFromBottomTask(IOIOScript script) {
		this.script = script;
	}
	
	@Override
	public void run() {
		if (script.menuOverlay != null) {
			script.menuOverlay.registerHandler("ScaleFromBottom", null, 0);
		}
	}
};
