// Stands in for com.myopicmobile.textwarrior.android.FreeScrollingTextField (TextWarrior editor library): a
// small code editor on EditText, with the members the callers use: line numbers, current row highlight,
// syntax colours (SyntaxLexer), colour schemes, auto-indent, tab width, clipboard, search support.
package com.myopicmobile.textwarrior.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;

import java.util.ArrayDeque;
import android.text.style.ForegroundColorSpan;
import android.text.style.TabStopSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.myopicmobile.textwarrior.common.DocumentProvider;

import unnamed.ColorScheme;
import unnamed.DefaultNavigationMethod;
import unnamed.LightColorScheme;
import unnamed.SyntaxLexer;

/**
 * Built on EditText here, which handles the layout, scrolling and touch input; TextWarrior's own
 * FreeScrollingTextField extends View and draws and scrolls the text itself.
 */
public class FreeScrollingTextField extends EditText
{
	// Keyboard off.
	protected boolean keyboardDisabled = false;
	// Name of the script callback for edit events.
	protected String editCallback;
	// The document.
	protected DocumentProvider documentProvider;
	// Line count.
	protected int lineCount = 1;

	private boolean edited = false;
	private boolean showLineNumbers = false;
	private boolean highlightRow = false;
	private boolean autoIndent = false;
	private boolean quiet = false;
	private int tabSpaces = 4;
	private ColorScheme colorScheme = new LightColorScheme();
	private DefaultNavigationMethod navigationMethod;
	private android.text.method.KeyListener keyListener;
	private final Paint gutterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rowPaint = new Paint();

	private static class SyntaxSpan extends ForegroundColorSpan
	{
		SyntaxSpan(int color) { super(color); }
	}

	private static class TabSpan extends TabStopSpan.Standard
	{
		TabSpan(int width) { super(width); }
	}

	public FreeScrollingTextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		documentProvider = new DocumentProvider(this);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setGravity(Gravity.TOP | Gravity.LEFT);
		setTypeface(Typeface.MONOSPACE);
		keyListener = getKeyListener();
		addTextChangedListener(new TextWatcher()
		{
			private int indentAt = -1;

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (!restoring) { undoStack.push(s.toString()); redoStack.clear(); }
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A typed newline takes the indent of the line it ends.
				indentAt = (!quiet && autoIndent && count == 1 && before == 0 && s.charAt(start) == '\n') ? start : -1;
			}

			public void afterTextChanged(Editable s)
			{
				edited = true;
				if (indentAt >= 0)
				{
					int lineStart = s.toString().lastIndexOf('\n', indentAt - 1) + 1;
					int end = lineStart;
					while (end < indentAt && (s.charAt(end) == ' ' || s.charAt(end) == '\t')) end++;
					int at = indentAt + 1;
					indentAt = -1;
					if (end > lineStart) replaceText(at, 0, s.subSequence(lineStart, end).toString());
				}
				countLines();
				respan();
				if (!quiet && editCallback != null) onEditEvent("change");
			}
		});
		setColorScheme(colorScheme);
	}

	// Called by the field; subclasses override them.
	public void onFocusGained() {}

	public void onFocusLost() {}

	public void onEditEvent(String mode) {}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		setShowSoftInputOnFocus(!keyboardDisabled);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) onFocusGained();
		else onFocusLost();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		setShowSoftInputOnFocus(!keyboardDisabled);
		return super.onTouchEvent(event);
	}

	// Undo and redo: the text before each change, and the text each undo replaced.
	private final ArrayDeque<String> undoStack = new ArrayDeque<>(), redoStack = new ArrayDeque<>();
	private boolean restoring;

	public void undo() { restore(undoStack, redoStack); }

	public void redo() { restore(redoStack, undoStack); }

	private void restore(ArrayDeque<String> from, ArrayDeque<String> to)
	{
		if (from.isEmpty()) return;
		to.push(getText().toString());
		restoring = true;
		try
		{
			setText(from.pop());
		}
		finally
		{
			restoring = false;
		}
	}

	// Replaces count characters at from with text (a programmatic edit: no auto-indent, no edit event).
	public void replaceText(int from, int count, String text)
	{
		Editable doc = getText();
		from = Math.max(0, Math.min(from, doc.length()));
		int end = Math.max(from, Math.min(from + count, doc.length()));
		quiet = true;
		try
		{
			doc.replace(from, end, text);
		}
		finally
		{
			quiet = false;
		}
	}

	// Replaces count characters at from with text, then selects the new text or puts the caret after it.
	public void replaceText(int from, int count, String text, boolean select)
	{
		replaceText(from, count, text);
		from = Math.max(0, Math.min(from, getText().length()));
		if (select) setSelection(from, from + text.length());
		else setSelection(from + text.length());
	}

	// Show or hide line numbers.
	public void setShowLineNumbers(boolean show)
	{
		showLineNumbers = show;
		updateGutter();
		invalidate();
	}

	public DocumentProvider getDocumentProvider()
	{
		return documentProvider;
	}

	public void setEdited(boolean flag)
	{
		edited = flag;
	}

	// Paste at the caret, replacing the selection.
	public void paste(ClipboardManager clipboard)
	{
		CharSequence text = clipboard.getText();
		if (text != null) replaceText(getSelectionBegin(), getSelectionText().length(), text.toString(), false);
	}

	// Copy the selection.
	public void copy(ClipboardManager clipboard)
	{
		if (isSelectText()) clipboard.setText(getSelectionText());
	}

	// Replace the selection with text, or the whole text when nothing is selected.
	public void paste(String text)
	{
		int start = isSelectText() ? getSelectionBegin() : 0;
		int end = isSelectText() ? Math.max(getSelectionStart(), getSelectionEnd()) : getText().length();
		replaceText(start, end - start, text, false);
	}

	// Is text selected?
	public boolean isSelectText()
	{
		return getSelectionStart() != getSelectionEnd();
	}

	// Clear the selection, keeping the caret.
	public void deselect()
	{
		setSelection(getCaretPosition());
	}

	// Caret position.
	public int getCaretPosition()
	{
		return Math.max(0, getSelectionEnd());
	}

	// Selection start.
	public int getSelectionBegin()
	{
		return Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
	}

	// Move the caret.
	public void moveCaret(int offset)
	{
		setSelection(Math.max(0, Math.min(offset, getText().length())));
	}

	// Selected text.
	public String getSelectionText()
	{
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		return getText().subSequence(getSelectionBegin(), end).toString();
	}

	// Recolour the text for the current language and scheme.
	public void respan()
	{
		Editable doc = getText();
		for (Object span : doc.getSpans(0, doc.length(), SyntaxSpan.class)) doc.removeSpan(span);
		for (Object span : doc.getSpans(0, doc.length(), TabSpan.class)) doc.removeSpan(span);
		int[] tokens = SyntaxLexer.tokenize(doc.toString());
		for (int t = 0; t + 2 < tokens.length; t += 3)
		{
			int color = tokens[t + 2] == SyntaxLexer.KEYWORD ? colorScheme.keyword
					: tokens[t + 2] == SyntaxLexer.COMMENT ? colorScheme.comment : colorScheme.literal;
			doc.setSpan(new SyntaxSpan(color), tokens[t], tokens[t + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int tabWidth = (int) (getPaint().measureText(" ") * tabSpaces);
		if (tabWidth > 0) doc.setSpan(new TabSpan(tabWidth), 0, doc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	// Editable or read-only.
	public void setTextEditable(boolean editable)
	{
		setKeyListener(editable ? keyListener : null);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// Select numChars characters from begin.
	public void setSelectionRange(int begin, int numChars)
	{
		int len = getText().length();
		begin = Math.max(0, Math.min(begin, len));
		setSelection(begin, Math.max(begin, Math.min(begin + numChars, len)));
	}

	public void setFontSize(int unit, float size)
	{
		setTextSize(unit, size);
		updateGutter();
		respan();
	}

	public void setWordWrap(boolean wrap)
	{
		setHorizontallyScrolling(!wrap);
	}

	public void setAutoIndent(boolean flag)
	{
		autoIndent = flag;
	}

	public void setTabSpaces(int spaces)
	{
		tabSpaces = spaces;
		respan();
	}

	public void setHighlightCurrentRow(boolean flag)
	{
		highlightRow = flag;
		invalidate();
	}

	public void setColorScheme(ColorScheme scheme)
	{
		colorScheme = scheme;
		setTextColor(scheme.foreground);
		setBackgroundColor(scheme.background);
		setHighlightColor(scheme.selection);
		rowPaint.setColor(scheme.lineHighlight);
		gutterPaint.setColor(scheme.lineNumber);
		respan();
		invalidate();
	}

	public void setNavigationMethod(DefaultNavigationMethod method)
	{
		// The method is only stored and plays no part in input here, since touch goes through
		// EditText; in TextWarrior the navigation method handles the field's touch events.
		navigationMethod = method;
	}

	private void countLines()
	{
		Editable doc = getText();
		int lines = 1;
		for (int k = 0; k < doc.length(); k++) if (doc.charAt(k) == '\n') lines++;
		boolean wider = String.valueOf(lines).length() != String.valueOf(lineCount).length();
		lineCount = lines;
		if (wider) updateGutter();
	}

	private float gutterWidth()
	{
		gutterPaint.setTextSize(getTextSize());
		gutterPaint.setTypeface(Typeface.MONOSPACE);
		return gutterPaint.measureText(String.valueOf(lineCount) + "  ");
	}

	private void updateGutter()
	{
		int left = showLineNumbers ? (int) gutterWidth() : (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Layout layout = getLayout();
		if (layout != null && highlightRow)
		{
			int line = layout.getLineForOffset(getCaretPosition());
			int top = getExtendedPaddingTop() + layout.getLineTop(line);
			int bottom = getExtendedPaddingTop() + layout.getLineBottom(line);
			canvas.drawRect(getScrollX(), top, getScrollX() + getWidth(), bottom, rowPaint);
		}
		super.onDraw(canvas);
		if (layout != null && showLineNumbers)
		{
			gutterWidth();
			CharSequence text = getText();
			int number = 0;
			for (int line = 0; line < layout.getLineCount(); line++)
			{
				int start = layout.getLineStart(line);
				// Wrapped rows carry no number.
				if (start > 0 && text.charAt(start - 1) != '\n') continue;
				number++;
				canvas.drawText(String.valueOf(number), getScrollX() + gutterPaint.measureText(" "),
						getExtendedPaddingTop() + layout.getLineBaseline(line), gutterPaint);
			}
		}
	}
}
