/*
 * Click listener for the alert's one button; its handler body is empty, so the dialog just closes.
 */
package unnamed;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnClickListener {
	private AlertCallback owner;

	AlertDismissListener(AlertCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
