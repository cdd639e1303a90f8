/*
 * Runnable that shows a "Script Error" alert giving the message, the source name (with %20 shown
 * as spaces) and the line. It must run on the UI thread because it builds and shows a dialog. It
 * first dismisses any loading dialog. The Ok button hands the same fields to ErrorDialogListener,
 * which may finish the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

public final class ErrorDialogTask implements Runnable {
    final boolean finishOnOk;
    final int line;
    final String message;
    final IOIOScript script;
    final String source;

    public ErrorDialogTask(IOIOScript script, String message, String source, int line, boolean finishOnOk) {
        this.script = script;
        this.message = message;
        this.source = source;
        this.line = line;
        this.finishOnOk = finishOnOk;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.script.loadingDialog != null) {
            this.script.loadingDialog.dismiss();
        }
        DialogInterface.OnClickListener listener = new ErrorDialogListener(this);
        AlertDialog.Builder b = new AlertDialog.Builder(this.script);
        b.setTitle("Script Error");
        b.setMessage(String.valueOf(this.message) + "\nSource: " + this.source.replace("%20", " ") + " Line:" + this.line);
        // Not cancelable, so Back cannot dismiss the alert without going through the Ok listener.
        b.setCancelable(false);
        b.setPositiveButton("Ok", listener);
        b.create().show();
    }
}
