/*
 * OK-button handler for a JavaScript prompt dialog: it reads the text typed into the input field
 * of the given dialog view and confirms the prompt result with it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;

public final class PromptConfirmClickListener implements DialogInterface.OnClickListener {

	private ChromeClient client;
	private View view;
	private JsPromptResult result;

	public PromptConfirmClickListener(ChromeClient client, View view, JsPromptResult result) {
		this.client = client;
		this.view = view;
		this.result = result;
	}

	/**
	 * The view must contain an EditText with id prompt_input_field, or the lookup returns null and
	 * this throws.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// retrieve the text in the input field
		String confirmText = ((EditText) view.findViewById(R.id.prompt_input_field)).getText().toString();

		// return the text back to JavaScript
		result.confirm(confirmText);

	}

}
