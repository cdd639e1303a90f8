package unnamed;

final class LoadUrlTask2 implements Runnable {
	
	private ScriptBridge host;
	private String path; 
	
	LoadUrlTask2(ScriptBridge host, String path) {
		this.host = host;
		this.path = path;
	}
	
	@Override 
	public void run() { 
		if (host.webClient.scriptLoaded)
			host.webClient.mainWebView.loadUrl(host.jsCallPrefix + path + host.jsCallSuffix);
	}
}
