package unnamed;

/** Shows a message in a themed dialog from the UI thread. */
final class ShowMessageTask implements Runnable {

	private ScriptBridge host;
	private String msg;

	ShowMessageTask(ScriptBridge host, String msg) {
		this.host = host;
		this.msg = msg;
	}

	@Override
	public void run() {
		// Runs the dialog task inline, since this already runs on the UI thread.
		new StyledDialogTask(host.activity, null, msg, "", 0).run();
	}
}
