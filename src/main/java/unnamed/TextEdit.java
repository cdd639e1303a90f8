/*
 * One text change: starting at position, the span oldText was replaced by newText; all three
 * fields are final and set once.
 */
package unnamed;

import com.lanrino.ioioscript.EditTextIF;

public final class TextEdit
{
    public final int position;
    public final CharSequence oldText;
    public final CharSequence newText;
    private EditTextIF editText;
    
    public TextEdit(EditTextIF editText, int position, CharSequence oldText, CharSequence newText)
    {
        this.editText=editText;
        this.position=position;
        this.oldText=oldText;
        this.newText=newText;
    }
}
