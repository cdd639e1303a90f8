/*
 * Bridges a script alert call to an Android dialog: the first argument is turned into text and
 * shown in a non-cancelable dialog on chromeClient.ioioScript, with one button labelled by the
 * custom OK label if set, else the default.
 */
package unnamed;

import android.app.AlertDialog;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

public final class AlertCallback implements JavaVoidCallback {
	private ChromeClient chromeClient;

	public AlertCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void invoke(V8Object receiver, V8Array parameters) {
		Object argument = parameters.get(0);
		String message = argument.toString();
		// The string is taken first, so the V8 handle can be released before the dialog is built.
		if (argument instanceof Releasable) {
			((Releasable) argument).release();
		}

    	AlertDialog alertDialog = new AlertDialog.Builder(chromeClient.ioioScript)
        .setMessage(message)
        .setPositiveButton(ChromeClient.customOkLabel != null ? ChromeClient.customOkLabel : ChromeClient.okLabel, new AlertDismissListener(this))
        .setCancelable(false)
        .create();
    	alertDialog.show();
	}
}
