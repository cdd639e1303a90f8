package unnamed;

final class SetStatusColorTask implements Runnable {
	
	private ScriptBridge host;
	private String text; 
	private boolean flag;

	SetStatusColorTask(ScriptBridge host, String text, boolean flag) {
		this.host = host;
		this.text = text;
		this.flag = flag;
	}
	
	@Override
	public void run() {
		host.activity.logText.appendLog(text, flag?"red":"");
	}
}
