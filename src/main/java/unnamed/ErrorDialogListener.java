/*
 * Ok handler for the script-error dialog. It finishes the activity when asked to, then in either
 * case calls runJs with "ShowError" and a '|'-joined string of message, line and source, with %20
 * turned back into spaces, e.g. "Bad|12|my file.js".
 */
package unnamed;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
    private ErrorDialogTask task;

    ErrorDialogListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (this.task.finishOnOk) {
            this.task.script.finish();
        }
        this.task.script.runJs("ShowError", String.valueOf(this.task.message) + "|" + this.task.line + "|" + this.task.source.replace("%20", " "));
    }
}
