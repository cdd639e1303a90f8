/*
 * Hides the soft keyboard of the window that holds the text field; as a Runnable it runs whenever
 * it is executed.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.lanrino.ioioscript.EditTextIF;

public final class KeyboardHider implements Runnable
{
	private EditTextIF editText;
	
	public KeyboardHider(EditTextIF editText)
	{
		this.editText = editText;
	}
	
	@Override
	public final void run()
    {
		InputMethodManager imm = (InputMethodManager)this.editText.script.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Flags 0 hide the keyboard however it was shown.
	    imm.hideSoftInputFromWindow(this.editText.getApplicationWindowToken(), 0);
    }
}
