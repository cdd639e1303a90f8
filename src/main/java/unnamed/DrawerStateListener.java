/*
 * Turns drawer open and close events into calls to a JavaScript OnDrawer(side, state) function in
 * the script's web view.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.View;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Event listener for drawer state change: used to invoke JS drawer state callbacks.
 */
public final class DrawerStateListener implements DrawerListener {
	
	private IOIOScript script;
	
	public DrawerStateListener(IOIOScript script) {
		this.script = script;
	}
	
	@Override
	public final void onDrawerOpened(View v) {
		// The typeof guard makes the call a no-op when the page defines no OnDrawer. Any drawer
		// other than leftDrawer is reported as 'Right'.
		script.fireEventOnView(
				"if(typeof OnDrawer=='function') OnDrawer(" + 
				(v == script.leftDrawer ? "'Left'" : "'Right'") + 
				",'Open')", 250, script.webView);
	}
	
	@Override
	public final void onDrawerClosed(View v) {
		script.fireEventOnView(
				"if(typeof OnDrawer=='function') OnDrawer(" + 
				(v == script.leftDrawer ? "'Left'" : "'Right'") + 
				",'Closed')", 250, script.webView);
	}
}
