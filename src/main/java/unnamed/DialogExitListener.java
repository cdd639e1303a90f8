/*
 * Click listener for the styled dialog's button: when that dialog's option string contains "exit",
 * pressing it kills the app through the script host; otherwise the click just closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

final class DialogExitListener implements DialogInterface.OnClickListener {
    private StyledDialogTask task;

    DialogExitListener(StyledDialogTask task) {
        this.task = task;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (this.task.options.contains("exit")) {
            IOIOScript.killApp(this.task.script);
        }
    }
}
