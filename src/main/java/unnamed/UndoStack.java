/*
 * Keeps a linear history of TextEdit entries with a cursor: entries below position can be undone
 * with pop, and entries from position on can be redone with redo.
 */
package unnamed;

import com.lanrino.ioioscript.EditTextIF;

import java.util.Vector;

public final class UndoStack
{
    private Vector<TextEdit> edits;
    private EditTextIF editText;
    private int position;
    
    public UndoStack(EditTextIF editText)
    {
        this.editText=editText;
        this.position=0;
        this.edits=new Vector<TextEdit>();
    }

    public TextEdit pop()
    {
        // Returns null when nothing is left to undo.
        if(position==0) return null;
        position--;
        return edits.get(position);
    }
    
    // drops any redo entries beyond the current position before adding the edit
    void push(TextEdit te)
    {
        // Example: with 5 edits and position 3 after two pops, setSize(3) drops both redo entries,
        // the new edit goes in at index 3 and position becomes 4.
        edits.setSize(position);
        edits.add(te);
        position++;
    }
            
    public TextEdit redo()
    {
        if(position==edits.size()) return null;
        TextEdit te=edits.get(position);
        position++;
        return te;
    }
    
    public void clear()
    {
        edits=new Vector<TextEdit>();
        position=0;
    }
}
