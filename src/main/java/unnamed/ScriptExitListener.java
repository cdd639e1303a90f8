/*
 * Dialog button handler that shuts the app down completely: it finishes the activity, releases the
 * chrome client, runs pending finalizers and then kills its own process.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

public final class ScriptExitListener implements DialogInterface.OnClickListener {
    private IOIOScript script;

    public ScriptExitListener(IOIOScript script) {
        this.script = script;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.script.finish();
        this.script.chromeClient.releaseAll();
        this.script.finish();
        // Pending finalizers run here, because killProcess gives no later chance for cleanup.
        System.runFinalization();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
