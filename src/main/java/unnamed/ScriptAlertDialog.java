/*
 * Alert dialog styled with R.style.AlertDialog. When its window detaches, it clears the global
 * IOIOScript touch block that YesNoDialog.show sets.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

final class ScriptAlertDialog extends AlertDialog
{
	private YesNoDialog owner;
	
    ScriptAlertDialog(YesNoDialog owner, Context context, int theme)
    {
    	super(context, R.style.AlertDialog);
    	this.owner = owner;
    }

    @Override
    public final void onDetachedFromWindow()
    {
		IOIOScript.blockTouch = false;
    }
}
