/*
 * Runs a JavaScript snippet in the host activity's web view by loading it as a javascript: URL.
 */
package unnamed;

final class RunJavascriptTask implements Runnable {
	
	private ScriptBridge host;
	private String script;
	
	RunJavascriptTask(ScriptBridge host, String script) {
		this.host = host;
		this.script = script;
	}
	
	@Override
	public void run() {
		host.activity.webView.loadUrl("javascript:" + script);
	}
}
