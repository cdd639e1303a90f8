/*
 * Fires on the Timer thread at each interval tick and hands the callback to the main handler as an
 * IntervalRunner.
 */
package unnamed;

import java.util.TimerTask;

final class IntervalTask extends TimerTask {
	final SetIntervalCallback owner;
	final Object callback;

	IntervalTask(SetIntervalCallback owner, Object callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		IntervalRunner r = new IntervalRunner(this);
		owner.chromeClient.mainHandler.post(r);
	}
}
