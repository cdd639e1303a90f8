/*
 * Compares the default display's current width and height with the static screenWidth and
 * screenHeight on IOIOScript. If either differs, it calls handleConfigChange and logs the new
 * width through OnDebug.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Task that checks if the screen size changed.
 */
public final class ScreenSizeCheckTask implements Runnable {
	
	private IOIOScript script;
	
	public ScreenSizeCheckTask(IOIOScript script) {
		this.script = script;
	}
	
	@Override
	public void run() {
		WindowManager wm = (WindowManager) script.getSystemService(Context.WINDOW_SERVICE);
		int newWidth = wm.getDefaultDisplay().getWidth();
		int newHeight =  wm.getDefaultDisplay().getHeight();
		// This task never writes screenWidth or screenHeight itself.
		if (newWidth != IOIOScript.screenWidth || newHeight != IOIOScript.screenHeight) {
			script.handleConfigChange();
			script.OnDebug("ScreenSize changed = " + newWidth);
		}
	}
};
