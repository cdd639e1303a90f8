/*
 * On cancel, re-enables touch by clearing IOIOScript.blockTouch and fires the dialog's show
 * callback with "false", if one is set.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanrino.ioioscript.IOIOScript;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private ScriptDialog owner;

    DialogCancelListener(ScriptDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        IOIOScript.blockTouch = false;
        if (owner.callbackOnShow != null)
            owner.eventHandler.OnEvent(owner.dialogId, owner.callbackOnShow, "false");
    }
}
