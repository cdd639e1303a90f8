/*
 * Dialog button handler that cancels the waiting JavaScript dialog result when its button is
 * pressed, so the page sees the dialog as dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.lanrino.ioioscript.ChromeClient;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	private JsResult result;
	private ChromeClient client;

	public CancelClickListener(ChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

}
