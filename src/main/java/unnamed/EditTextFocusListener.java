/*
 * Passes focus changes of one script-backed text field to its script's onFocus function, with the
 * field's id and the string "true" or "false". Nothing is called while onFocus is null.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.EditTextIF;

public final class EditTextFocusListener implements View.OnFocusChangeListener
{
	private EditTextIF editText;
	
	public EditTextFocusListener(EditTextIF editText)
	{
		this.editText = editText;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if(this.editText.onFocus!=null)
		{
	        if(hasFocus==true)
	        {
	        	this.editText.script.callJsFunction(this.editText.id,this.editText.onFocus, "true");
	        }
	        else 
	        {
	        	this.editText.script.callJsFunction(this.editText.id,this.editText.onFocus, "false");
	        }
		}
	}
}
