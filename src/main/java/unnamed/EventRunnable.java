package unnamed;

import com.lanrino.ioioscript.ChromeClient;

public final class EventRunnable implements Runnable {

	private ChromeClient client;

	private String eventName;

	public EventRunnable(ChromeClient client, String eventName) {
		this.client = client;
		this.eventName = eventName;
	}

	public final void run() {
		client.jsEngine.executeScript(eventName, "event", 0);
	}

}
