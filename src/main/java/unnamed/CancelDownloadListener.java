/*
 * Cancels the running download task, interrupting it, when the progress dialog is cancelled,
 * unless the owner's lower-cased options contain nocancel.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {

    private DownloadManager owner;
    private DownloadTask task;

    CancelDownloadListener(DownloadManager owner, DownloadTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (!owner.options.contains("nocancel"))
            task.cancel(true);
    }
}
