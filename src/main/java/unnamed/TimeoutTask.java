package unnamed;

import com.lanrino.ioioscript.ChromeClient;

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
		ScriptRunner r = new ScriptRunner(this);
		ChromeClient.getMainHandler(owner.chromeClient).post(r);
	}
}
