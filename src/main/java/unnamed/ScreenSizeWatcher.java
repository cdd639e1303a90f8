package unnamed;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

/**
 * Internal event handler for global layout changes: used to track on-screen keyboard opens and closes
 * and to track screen size changes.
 */
public final class ScreenSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
	
	private IOIOScript script;
	
	public ScreenSizeWatcher(IOIOScript script) {
		this.script = script;
	}

	@Override
	public final void onGlobalLayout() {
		
		// notify the callback when the keyboard state changes
		if (script.keyboardCallback != null) {
			
			boolean newState = AppUtils.isKeyboardShown(script.mainLayout);
			// The callback fires only when the state flips, with true or false. keyboardShown is
			// tracked only while a callback is set, so the first comparison uses whatever was
			// stored before.
			if (newState != script.keyboardShown)
				script.fireEvent(script.keyboardCallback + "(" + newState + ")", script.webView);
			
			script.keyboardShown = newState;
		}
		
		// check if screen size changed
		if (ChromeClient.fullscreenEnabled) {
			
			Rect newRect = new Rect();
			script.getWindow().getDecorView().getWindowVisibleDisplayFrame(newRect);
			
			// The first layout only records the frame. Later layouts react only to a width or
			// height change, not to a moved frame.
			if (IOIOScript.displayRect  != null && (
				   newRect.width() != IOIOScript.displayRect.width() 
				|| newRect.height() != IOIOScript.displayRect.height())) {
				script.handleConfigChange();
				script.OnDebug("Screen size Changed!");
			}
			
			IOIOScript.displayRect = newRect;
		}

	}

}
