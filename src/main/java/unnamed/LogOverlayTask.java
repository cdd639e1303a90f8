/*
 * Appends one text to the activity's log overlay, in red when the flag is set and in the default
 * colour otherwise.
 */
package unnamed;

final class LogOverlayTask implements Runnable {
	
	private ScriptBridge host;
	private String text; 
	private boolean red;

	LogOverlayTask(ScriptBridge host, String text, boolean red) {
		this.host = host;
		this.text = text;
		this.red = red;
	}
	
	@Override
	public void run() {
		host.activity.logText.appendLog(text, red?"red":"");
	}
}
