/*
 * After each user edit, replaces the field's content with the rendered form of its html string.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;

public final class HtmlFormatWatcher implements TextWatcher
{
	private EditTextIF editText;
	
	public HtmlFormatWatcher(EditTextIF editText)
	{
		this.editText = editText;
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		// if change came not from the user then don't reformat
        if(this.editText.updating) return;
        // Raising updating around setText makes any afterTextChanged that the call triggers return
        // at once, here and in EditTextWatcher, so the reformat cannot loop.
        this.editText.updating = true;
        this.editText.setText(Html.fromHtml(this.editText.html));
        this.editText.updating = false;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
}
