/*
 * Writes the screen-off timeout saved in the given TimeoutRestorer back to the system settings.
 * TimeoutRestorer posts it so that it runs on the owner's handler thread.
 */
package unnamed;

import android.provider.Settings;
import android.util.Log;

final class ScreenTimeoutRestorer implements Runnable {

	private TimeoutRestorer task;
	
	ScreenTimeoutRestorer( TimeoutRestorer task ) {
		this.task = task;
	}

	public final void run() {
        if( DebugFlags.enabled ) Log.d( ScriptBridge.LOG_TAG, "Restoring screen timeout" );
        Settings.System.putInt(task.owner.context.getContentResolver(), 
                		Settings.System.SCREEN_OFF_TIMEOUT, task.savedTimeout );					
	}
	
}
