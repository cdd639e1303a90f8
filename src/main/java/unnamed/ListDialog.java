/*
 * Builds one AlertDialog in the constructor from a comma-separated list and the dialog settings.
 * showNow and dismiss show and close that same dialog. A tap calls the function set with
 * setCallbackName.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

/**
 * A themed list dialog: a title, a comma-separated list of items and options. A tap on an item
 * calls the script callback with the item and closes the dialog.
 */
public final class ListDialog implements DialogInterface.OnClickListener, IBase {

	private IOIOScript activity;
	private AlertDialog dialog;
	private String[] items;
	private String options, controlId, callbackName;

	public ListDialog(Context context, String title, String list, DialogSettings settings, String options) {
		// The context must be an IOIOScript, because it is also used to call back into the script.
		this.activity = (IOIOScript) context;
		this.options = options.toLowerCase(Locale.ROOT);
		// split drops trailing empty strings, so "a,b," gives two items. Spaces around the items
		// stay in the shown text.
		items = list.split(",");
		dialog = new AlertDialog.Builder(context, R.style.AlertDialog).setTitle(title).setItems(items, this).create();
		// Dimming is turned off when either the "nodim" option or the settings ask for it.
		if (this.options.contains("nodim") || !settings.dimBehind)
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// A value of -1 or less keeps the theme's background.
		if (settings.backgroundColor > -1)
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable((int) settings.backgroundColor));
	}

	@Override
	public final void SetId(String id) {
		controlId = id;
	}

	public final void setCallbackName(String callback) {
		callbackName = callback;
	}

	public final void showNow() {
		dialog.show();
	}

	public final void dismiss() {
		dialog.dismiss();
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		// The item is trimmed and wrapped in backslash-escaped quotes, so " Red" is passed as
		// \"Red\". With no callback name set, a tap only closes the dialog.
		if (callbackName != null)
			activity.callJsFunction(controlId, callbackName, "\\\"" + items[which].trim() + "\\\"");
	}
}
