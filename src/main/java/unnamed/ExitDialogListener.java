/*
 * Exit-button listener: finishes the ioioScript activity if there is one, runs pending finalizers,
 * then kills the app's own process.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.ChromeClient;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
	private ChromeClient chromeClient;

	public ExitDialogListener(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (chromeClient.ioioScript != null) {
			chromeClient.ioioScript.finish();
		}
		System.runFinalization();							 
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
