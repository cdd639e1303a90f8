/*
 * Handles the back key for a script dialog. On key-down it fires the hide callback if one is set.
 * Then, if the dialog is enabled and cancellable, it dismisses the dialog, clears
 * IOIOScript.blockTouch and fires the show callback with "true".
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.lanrino.ioioscript.IOIOScript;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    private ScriptDialog owner;

    DialogBackKeyListener(ScriptDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (DebugFlags.enabled) {
                Log.d(ScriptDialog.TAG, "Dlg: KEYCODE_BACK");
            }

            if (owner.callbackOnHide != null)
                owner.eventHandler.OnEvent(owner.dialogId, owner.callbackOnHide, "");

            if (owner.enabled && !owner.noCancel) {
                owner.dialog.dismiss();
                IOIOScript.blockTouch = false;

                if (owner.callbackOnShow != null)
                    owner.eventHandler.OnEvent(owner.dialogId, owner.callbackOnShow, "true");
            }

            // Every back key-down is consumed, even when the dialog stays open, so the default
            // back handling never runs; key-up events and other keys return false.
            handled = true;
        }
        return handled;
    }
}
