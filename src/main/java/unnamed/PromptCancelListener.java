/*
 * Cancel handler for a prompt dialog closed without a button, e.g. by Back or an outside touch; it
 * cancels the JavaScript prompt result.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.ChromeClient;

public final class PromptCancelListener implements DialogInterface.OnCancelListener {

	public PromptCancelListener(ChromeClient client, JsPromptResult result) {
		this.client = client;
		this.result = result;
	}

	private ChromeClient client;
	private JsPromptResult result;

	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}

}
