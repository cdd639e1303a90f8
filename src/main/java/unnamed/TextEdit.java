package unnamed;

import com.lanrino.ioioscript.EditTextIF;

public final class TextEdit
{
    private final int position;
    private final CharSequence oldText;
    private final CharSequence newText;
    private EditTextIF editText;
    
    public TextEdit(EditTextIF editText, int position, CharSequence oldText, CharSequence newText)
    {
        this.editText=editText;
        this.position=position;
        this.oldText=oldText;
        this.newText=newText;
    }
    
    public static int getPosition(TextEdit t)
    {
    	return t.position;
    }
    
    public static CharSequence getNewText(TextEdit t)
    {
    	return t.newText;
    }
    
    public static CharSequence getOldText(TextEdit t)
    {
    	return t.oldText;
    }
}
