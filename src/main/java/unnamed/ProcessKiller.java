/*
 * Waits for the time limit and then destroys the process.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

/** Destroys a shell command's process once its time limit has passed. */
public final class ProcessKiller implements Runnable {
	private ChromeClient client;
	private int timeoutSeconds;
	private Process process;

	public ProcessKiller(ChromeClient client, int timeoutSeconds, Process process) {
		this.client = client;
		this.timeoutSeconds = timeoutSeconds;
		this.process = process;
	}

	@Override
	public void run() {
		try {
			// 1000L makes the product a long, so large limits do not overflow int.
			Thread.sleep(timeoutSeconds * 1000L);
		} catch (InterruptedException e) {
		}
		// An interrupt only ends the wait early; the process is still destroyed.
		if (DebugFlags.enabled) Log.d(ChromeClient.logTag, "Shell command timed out");
		process.destroy();
	}
}
