/*
 * Keeps a title, message and options, and creates the loading dialog only when showNow is called.
 * dismiss closes the dialog and drops it, so the next showNow builds a new one.
 */
package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;

/** A busy dialog (spinner with title and message) that the script can show and close. */
public final class ProgressHelper implements IBase {

	private Context context;
	private String title, message, options, id;
	private LoadingDialog dialog;

	public ProgressHelper(Context context, String title, String message, String options) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.options = options;
	}

	@Override
	public final void SetId(String id) {
		this.id = id;
	}

	public final void showNow() {
		// While a dialog exists, showNow does nothing, so repeated calls do not stack dialogs.
		if (dialog == null)
			dialog = LoadingDialog.create(context, title, message, false, null, options, ChromeClient.defaultTheme);
	}

	public final void dismiss() {
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}
}
