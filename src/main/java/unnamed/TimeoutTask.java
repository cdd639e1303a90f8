/*
 * Fires once on the Timer thread and posts a TimeoutRunner to the main handler, so the script
 * callback runs there instead.
 */
package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	final SetTimeoutCallback owner;
	final Object callback;

	TimeoutTask(SetTimeoutCallback owner, Object callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		TimeoutRunner r = new TimeoutRunner(this);
		owner.chromeClient.mainHandler.post(r);
	}
}
