package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.IOIOScript;

public final class EditTextWatcher implements TextWatcher
{
    private CharSequence beforeText;
    private CharSequence newText;
    private final UndoStack undoStack;
    private EditTextIF editText;
    
    public EditTextWatcher(EditTextIF editText,UndoStack undoStack)
    {
        this.editText=editText;
        this.undoStack=undoStack;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        // if change came not from the user then don't generate an event
        if(EditTextIF.isUpdating(this.editText)) return;
        
        if(EditTextIF.getOnChange(this.editText)!=null) EditTextIF.getScript(this.editText).callJsFunction(this.editText.id,EditTextIF.getOnChange(this.editText),"");
        IOIOScript.applyParentLayout(this.editText,this.editText.id);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if(EditTextIF.isUndoing(this.editText)) return;
        beforeText=s.subSequence(start, start+count);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if(EditTextIF.isUndoing(this.editText)) return;
        newText=s.subSequence(start, start+count);
        undoStack.push(new TextEdit(this.editText,start,beforeText,newText));
    }
}
