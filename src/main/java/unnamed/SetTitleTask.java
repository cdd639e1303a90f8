/*
 * When run, sets the host activity's title to the stored text.
 */
package unnamed;

final class SetTitleTask implements Runnable {
	
	private ScriptBridge host;
	private String title; 

	SetTitleTask(ScriptBridge host, String title) {
		this.host = host;
		this.title = title;
	}
	
	@Override
	public void run() {
		host.activity.setTitle(title);
	}
}
