/*
 * Copies the bundled "sdcard" asset folder to /sdcard/ plus the app name, then dismisses the
 * host's dialogs and fires the start events to the page.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

final class ExtractAssetsTask implements Runnable {
	
	private ScriptBridge host;
	private boolean check;
	
	ExtractAssetsTask(ScriptBridge host, boolean check) {
		this.host = host;
		this.check = check;
	}
	
	@Override
	public void run() {
		try {
			String targetPath = "/sdcard/" + IOIOScript.appName;
			AppUtils.extractAssetFolder(host.context.getAssets(), "sdcard", targetPath, check, false, "", "");
			// Dialogs are dismissed and start events are fired only after extraction returns. An
			// exception skips both steps and is reported through OnError.
			host.dismissDialogs();
			
			// firing start event
			host.activity.OnEvent("OnStart()");
			host.activity.OnEvent("prompt('#','_Start')");
			
		} catch (Exception e) {
			host.OnError("ExtractAssets failed: " + e.toString());
		}
	}
}
