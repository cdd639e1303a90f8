/*
 * A timer task that, when the timer fires, posts a ScreenTimeoutRestorer to the owner's handler,
 * so the saved timeout is written on that handler's thread rather than the timer's.
 */
package unnamed;

import java.util.TimerTask;

final class TimeoutRestorer extends TimerTask {

	final ScriptBridge owner ;
	final int savedTimeout;
	
    TimeoutRestorer( ScriptBridge owner, int savedTimeout ) {
		this.owner = owner;
		this.savedTimeout = savedTimeout;
	}

    public final void run() {
        ScreenTimeoutRestorer task =  new ScreenTimeoutRestorer( this );
        owner.handler.post( task );
    }

}
