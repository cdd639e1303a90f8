/*
 * Records each change to the field as an undo entry and tells the script about it.
 * beforeTextChanged saves the span about to be replaced. onTextChanged pairs that span with the
 * inserted one and pushes a TextEdit. afterTextChanged calls the onChange function and reapplies
 * the parent layout.
 */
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
        if(this.editText.updating) return;
        
        if(this.editText.onChange!=null) this.editText.script.callJsFunction(this.editText.id,this.editText.onChange,"");
        IOIOScript.applyParentLayout(this.editText,this.editText.id);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Capture is skipped while undoing is set, so the change an undo makes adds no entry of
        // its own.
        if(this.editText.undoing) return;
        beforeText=s.subSequence(start, start+count);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if(this.editText.undoing) return;
        // Example: replacing "ab" at index 3 with "xyz" gives start 3, beforeText "ab" and newText
        // "xyz" (count 3 here, count 2 in beforeTextChanged).
        newText=s.subSequence(start, start+count);
        undoStack.push(new TextEdit(this.editText,start,beforeText,newText));
    }
}
