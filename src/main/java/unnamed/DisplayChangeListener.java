package unnamed;

import android.hardware.display.DisplayManager;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Display change listener.
 * Listens for "Display" manager events, so that a 180 degree turn can be handled
 * when the "detect180" option is set.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
	private IOIOScript script;
	
	public DisplayChangeListener(IOIOScript script) {
		this.script = script;
	}

	/**
	 * Only display changes are acted on; additions and removals are ignored.
	 */
	@Override
	public void onDisplayAdded(int id) {
	}

	@Override
	public void onDisplayChanged(int id) {
		// The display id is not checked, so a change on any display triggers handleConfigChange.
		if (script.appOptions.contains("detect180"))
			script.handleConfigChange();
	}

	@Override
	public void onDisplayRemoved(int id) {
	}
}
