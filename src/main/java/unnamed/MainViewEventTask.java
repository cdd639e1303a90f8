/*
 * Runs one script event in the main web view by loading the bridge's call prefix, the event and
 * the suffix as a URL.
 */
package unnamed;

final class MainViewEventTask implements Runnable {
	
	private ScriptBridge host;
	private String event; 
	
	MainViewEventTask(ScriptBridge host, String event) {
		this.host = host;
		this.event = event;
	}
	
	@Override 
	public void run() { 
		// An event that arrives before the script has loaded is dropped, not queued.
		if (host.webClient.scriptLoaded)
			host.webClient.mainWebView.loadUrl(host.jsCallPrefix + event + host.jsCallSuffix);
	}
}
