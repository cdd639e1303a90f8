/*
 * Dialog button handler for a JavaScript prompt that cancels the prompt result, so the page's
 * prompt() gets null instead of text.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.ChromeClient;

public final class PromptCancelClickListener implements DialogInterface.OnClickListener {

	private JsPromptResult result;
	private ChromeClient client;

	public PromptCancelClickListener(ChromeClient client, JsPromptResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
