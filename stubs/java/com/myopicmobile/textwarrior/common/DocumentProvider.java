// Stands in for com.myopicmobile.textwarrior.common.DocumentProvider (TextWarrior editor library): the
// document of a FreeScrollingTextField, here a view on the field's own text, with the members the callers
// use.
package com.myopicmobile.textwarrior.common;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class DocumentProvider
{
	private final FreeScrollingTextField field;

	public DocumentProvider(FreeScrollingTextField field)
	{
		this.field = field;
	}

	// Offset where the given row (line, from 0) starts; past the last row, the end of the text.
	public int getRowOffset(int row)
	{
		String text = getText();
		int offset = 0;
		for (int r = 0; r < row; r++)
		{
			int nl = text.indexOf('\n', offset);
			if (nl < 0) return text.length();
			offset = nl + 1;
		}
		return offset;
	}

	// Document length, counting the end-of-file position after the last character as TextWarrior does.
	public int docLength()
	{
		return field.getText().length() + 1;
	}

	// Up to count characters from start.
	public char[] subSequence(int start, int count)
	{
		String text = getText();
		start = Math.max(0, Math.min(start, text.length()));
		int end = Math.max(start, Math.min(start + count, text.length()));
		return text.substring(start, end).toCharArray();
	}

	// Marks the current text as saved (unedited).
	public void markSaved()
	{
		field.setEdited(false);
	}

	public String getText()
	{
		return field.getText().toString();
	}

	public int getSelectionStart()
	{
		return field.getSelectionBegin();
	}

	public int getSelectionEnd()
	{
		return Math.max(field.getSelectionStart(), field.getSelectionEnd());
	}

	public void replace(int from, int count, String text)
	{
		field.replaceText(from, count, text);
	}
}
