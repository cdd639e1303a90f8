/*
 * Runs the field's onEnter script function when the editor reports a key event or the Done or Next
 * IME action. It returns whether the action was consumed.
 */
package unnamed;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanrino.ioioscript.EditTextIF;

public final class EditorActionHandler implements TextView.OnEditorActionListener
{
	private EditTextIF editText;
	
	public EditorActionHandler(EditTextIF editText)
	{
		this.editText = editText;
	}

    @Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(DebugFlags.enabled)Log.d(EditTextIF.logTag,"onEditorAction");
		boolean handled = false;
		// fire the enter callback once a key press (on its key-down) and for the Done and Next actions
		if(this.editText.onEnter != null)
		{
		    if (event != null || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
		    {
	            // A key event arrives as both key-down and key-up; calling only on key-down fires
	            // once per press, while both are still marked handled.
	            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
	                this.editText.script.callJsFunction(this.editText.id,this.editText.onEnter, "");
	            handled=true;
	        } 
		}
		// False when onEnter is null, or for other actions with no event, so the widget's default
		// handling goes ahead.
		return handled;
	}	
}
