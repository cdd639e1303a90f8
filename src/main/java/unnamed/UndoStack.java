package unnamed;

import com.lanrino.ioioscript.EditTextIF;

import java.util.Vector;

public final class UndoStack
{
    private Vector<TextEdit> edits;
    private EditTextIF editText;
    private int position;
    
    private UndoStack(EditTextIF editText)
    {
        this.editText=editText;
        this.position=0;
        this.edits=new Vector<TextEdit>();
    }

    // Public entry point; the byte argument is not used
    public UndoStack(EditTextIF editText, byte unused)
    {
        this(editText);
    }
    
    private TextEdit pop()
    {
        if(position==0) return null;
        position--;
        return edits.get(position);
    }
    
    public static TextEdit popOf(UndoStack stack)
    {
    	return stack.pop();
    }

    static void pushOf(UndoStack stack, TextEdit te)
    {
        stack.push(te);
    }
            
    // drops any redo entries beyond the current position before adding the edit
    private void push(TextEdit te)
    {
        edits.setSize(position);
        edits.add(te);
        position++;
    }
            
    private TextEdit redo()
    {
        if(position==edits.size()) return null;
        TextEdit te=edits.get(position);
        position++;
        return te;
    }
    
    public static TextEdit redoOf(UndoStack stack)
    {
    	return stack.redo();
    }
    
    private void clear()
    {
        edits=new Vector<TextEdit>();
        position=0;
    }
    
    public static void clearOf(UndoStack stack)
    {
    	stack.clear();
    }
}
