package unnamed;

/** Shows a message (as a toast) from the UI thread. */
final class ShowMessageTask implements Runnable {

	private ScriptBridge host;
	private String msg;

	ShowMessageTask(ScriptBridge host, String msg) {
		this.host = host;
		this.msg = msg;
	}

	@Override
	public void run() {
		host.showToast(msg, "");
	}
}
