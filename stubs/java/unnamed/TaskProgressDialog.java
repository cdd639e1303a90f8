// Stands in for TextWarrior's task progress dialog (code editor library): shown while a SearchTask runs and
// closed when it completes.
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

public final class TaskProgressDialog extends ProgressDialog
{
	// horizontal: a bar instead of a spinner; cancelable: the back key closes the dialog.
	public TaskProgressDialog(Context context, SearchTask task, String message, boolean horizontal, boolean cancelable)
	{
		super(context);
		setMessage(message);
		setProgressStyle(horizontal ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setCancelable(cancelable);
		task.dialog = this;
	}
}
