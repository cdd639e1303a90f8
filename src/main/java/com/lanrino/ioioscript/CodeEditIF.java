package com.lanrino.ioioscript;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.widget.Toast;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

import java.util.Locale;

import unnamed.ColorScheme;
import unnamed.DarkColorScheme;
import unnamed.DefaultNavigationMethod;
import unnamed.EditorListener;
import unnamed.LanguageC;
import unnamed.LanguageCSharp;
import unnamed.LanguageCpp;
import unnamed.LanguageDefault;
import unnamed.LanguageJava;
import unnamed.LanguageObjectiveC;
import unnamed.LanguagePhp;
import unnamed.LanguagePlainText;
import unnamed.LanguagePython;
import unnamed.LanguageRuby;
import unnamed.LightColorScheme;
import unnamed.SearchResultHandler;
import unnamed.SearchTask;
import unnamed.SyntaxLexer;
import unnamed.TaskProgressDialog;
import unnamed.YoyoNavigationMethod;

/**
 * Interface class for CodeEdit.
 */

public class CodeEditIF extends FreeScrollingTextField implements IBase, EditorListener
{
	// Members
	private IOIOScript script;
	private String sourceId;
	private String onEnterCode;
	private String onLeaveCode;
	private SearchTask searchTask = null;
	private String options;
	private Context context;

	// Constructor
	public CodeEditIF(Context context, String options)
	{
		super(context, null);

		// The language is chosen from the options as if they were a file name, so "x.py" in the
		// options selects Python.
		this.options = options.toLowerCase(Locale.ROOT);
		script = (IOIOScript) context;
		this.context = context;
		IOIOScript.setLayoutSizeSimple(this, this.options);
		// The "nokeyboard" option sets keyboardDisabled, the same flag setKeyboardEnabled assigns.
		if (this.options.indexOf("nokeyboard") >= 0)
			keyboardDisabled = true;
		// Pick syntax language from the options
		setSyntaxByFilename(options);
		// Default navigation method
		setNavigationByName("Yoyo");
		// Disable by default
		setWordWrap(false);
		setAutoIndent(true);
		// Two spaces per tab
		setTabSpaces(2);
	}

	public static Context contextOf(CodeEditIF codeEdit)
	{
		return codeEdit.context;
	}

	/**
	 * Always clears the stored task and returns null. The search argument is not used.
	 */
	public static SearchTask clearSearchTask(CodeEditIF codeEditIF, SearchTask search)
	{
		codeEditIF.searchTask = null;
		return null;
	}

	// Show line numbers
	public final void enableLineNumbers()
	{
		setShowLineNumbers(true);
	}

	// Hide line numbers
	public final void disableLineNumbers()
	{
		setShowLineNumbers(false);
	}

	public final void markSaved()
	{
		getDocumentProvider().markSaved();
		setEdited(false);
	}

	// Paste from clipboard.
	public final void pasteFromClipboard()
	{
		paste((ClipboardManager) script.getSystemService(
				Context.CLIPBOARD_SERVICE));
	}

	// Copy to clipboard.
	public final void copyToClipboard()
	{
		copy((ClipboardManager) script.getSystemService(
				Context.CLIPBOARD_SERVICE));
	}

	// Replace with clipboard text.
	public final void pasteClipboardText()
	{
		CharSequence text = ((ClipboardManager) script.getSystemService(
				Context.CLIPBOARD_SERVICE)).getText();
		if (text != null) paste(text.toString());
	}

	public final boolean hasSelection()
	{ return isSelectText(); }

	//Clear the selector.
	public final void clearSelection()
	{ deselect(); }

	// Called by scripts to get current caret position.
	public final int getCursorPosition()
	{ return getCaretPosition(); }

	// Return total no. Of line
	public final int getLineCount()
	{ return lineCount; }

	//Override save ID
	@Override
	public void SetId(String id)
	{ sourceId = id; }

	//Fire the GetFocus Callback
	@Override
	public final void onFocusGained()
	{
		if (onEnterCode != null) script.callJsFunction(sourceId, onEnterCode, "");
		IOIOScript.applyParentLayout(this, sourceId);
	}

	//Set font size for the text
	public final void applyFontSize(float s, String unit)
	{
		// The first matching substring wins, so check order matters. An empty or unknown unit is
		// density-scaled and applied as sp.
		String lowerUnit = unit.toLowerCase(Locale.ROOT);
		if(lowerUnit.contains("px")){
			setFontSize(TypedValue.COMPLEX_UNIT_PX,s);
		}
		else if(lowerUnit.contains("sp")){
			setFontSize(TypedValue.COMPLEX_UNIT_SP,s);
		}
		else if(lowerUnit.contains("dip")){
			setFontSize(TypedValue.COMPLEX_UNIT_DIP,s);
		}
		else if(lowerUnit.contains("mm")){
			setFontSize(TypedValue.COMPLEX_UNIT_MM,s);
		}
		else if(lowerUnit.contains("pt")){
			setFontSize(TypedValue.COMPLEX_UNIT_PT,s);
		}
		else if(lowerUnit.contains("pl")){
			// Percentage large
			float px = IOIOScript.percentToPixels(s,"l");
			setFontSize(TypedValue.COMPLEX_UNIT_PX,px);
		}
		else if(lowerUnit.contains("ps")){
			// Percentage small
			float px = IOIOScript.percentToPixels(s,"s");
			setFontSize(TypedValue.COMPLEX_UNIT_PX,px);
		}
		else{
			float scaled = IOIOScript.scaleForDensity(s);
			setFontSize(TypedValue.COMPLEX_UNIT_SP,scaled);
		}
	}

	@Override
	public final void onTaskComplete(int mode, Object result){
		// Handed to the UI thread so the handler can update the view whatever thread completes the
		// task.
		script.runOnUiThread(new SearchResultHandler(this,mode,result));
	}

	@Override
	public final void onEditEvent(String mode){
		// Editor events go to the callback name stored by setTitle.
		script.callJsFunction(sourceId, editCallback, "\\\"" + mode + "\\\"");
	}

	// Find from current position.
	public final void findFromPosition(String text, int position)
	{
		replaceText(position, 0, text, false);
	}

	public final void findInRange(String text, int startIndex, int endIndex)
	{
		// The end index is exclusive. For example, start 5 and end 9 give length 4.
		int length = endIndex - startIndex;
		replaceText(startIndex,length,text,false);
	}

	public final void startSearch(String text, String direction, boolean caseSensitive, boolean selectionOnly)
	{
		//No empty search.
		if (text.length() > 0)
		{
			//Search forwards or backwards?
			if (direction.toLowerCase(Locale.ROOT).contains("back"))
			{
				// A backward search starts one position before the reference point, a forward one
				// one after it. The reference is the selection when there is one, otherwise the
				// caret.
				int startPos = isSelectText() ? getSelectionBegin() - 1 : getCaretPosition() - 1;
				searchTask = SearchTask.createFind(getDocumentProvider(),text,startPos,false,caseSensitive,selectionOnly);
			}
			else
			{
				int startPos = isSelectText() ? getSelectionBegin() + 1 : getCaretPosition() + 1;
				searchTask = SearchTask.createFind(getDocumentProvider(), text, startPos, true, caseSensitive,selectionOnly);
			}

			//Show search progress dialog.
			searchTask.addListener(this);
			new TaskProgressDialog(context,searchTask,"Searching\u2026", false, false).show();
			searchTask.start();
		}
	}

	//Fire the lost focus callback.
	@Override
	public final void onFocusLost()
	{
		if (onLeaveCode != null) script.callJsFunction(sourceId, onLeaveCode, "");
	}

	// Replace matches with string.
	public final void startReplace(String replace, String replaceBy, boolean caseSensitive, boolean selectionOnly)
	{
		//No empty search.
		if(replace.length() > 0)
		{
			//Search all.
			// Replace-all covers the whole text; the caret keeps its place among the replacements.
			searchTask = SearchTask.createReplaceAll(getDocumentProvider(),replace,replaceBy,getCaretPosition(),caseSensitive,selectionOnly);

			//Show search progress dialog.
			searchTask.addListener(this);
			new TaskProgressDialog(context,searchTask,"Replacing\u2026", true, false).show();
			searchTask.start();
		}
	}

	//Set code to fire on 'OK' selected (on enter)
	public final void setOnEnterCode(String funcName)
	{
		onEnterCode = funcName;
	}

	// Select text range.
	public final void selectRange(int startIndex, int endIndex)
	{
		// A zero or negative length only moves the caret to startIndex, the same as moveCursor.
		if (endIndex - startIndex > 0)
			setSelectionRange(startIndex, endIndex - startIndex);
		else
			moveCaret(startIndex);
	}

	//Set code to fire on 'cancel' selected (on leave)
	public final void setOnLeaveCode(String funcName){
		onLeaveCode = funcName;
	}

	public final void setEditable(boolean flag){
		setTextEditable(flag);
	}

	//Set the callback function used for editor events.
	public final void setTitle(String title)
	{ editCallback = title; }

	// Show and hide keyboard.
	public final void setKeyboardEnabled(boolean enabled)
	{ keyboardDisabled = !enabled; }

	//Move the cursor caret to byte offset.
	public final void moveCursor(int offset)
	{ moveCaret(offset);}

	public final void setSyntaxByFilename(String fileName)
	{
		String filename = fileName.toLowerCase(Locale.ROOT);
		// ".c" is also a substring of ".cpp" and ".cs", so those are excluded here. Matching is by
		// substring anywhere, so "x.min.js" contains ".m" and selects Objective-C.
		if (filename.contains(".c") && !filename.contains(".cpp") && !filename.contains(".cs"))
			SyntaxLexer.setLanguage(LanguageC.getInstance());
		else if (filename.contains(".cpp"))
			SyntaxLexer.setLanguage(LanguageCpp.getInstance());
		else if(filename.contains(".cs"))
			SyntaxLexer.setLanguage(LanguageCSharp.getInstance());
		else if(filename.contains(".java"))
			SyntaxLexer.setLanguage(LanguageJava.getInstance());
		else if(filename.contains(".txt"))
			SyntaxLexer.setLanguage(LanguagePlainText.getInstance());
		else if(filename.contains(".m"))
			SyntaxLexer.setLanguage(LanguageObjectiveC.getInstance());
		else if(filename.contains(".php"))
			SyntaxLexer.setLanguage(LanguagePhp.getInstance());
		else if(filename.contains(".py"))
			SyntaxLexer.setLanguage(LanguagePython.getInstance());
		else if(filename.contains(".rb"))
			SyntaxLexer.setLanguage(LanguageRuby.getInstance());
		else
			SyntaxLexer.setLanguage(LanguageDefault.getInstance());
		respan();
	}

	// Return the document position for the given index
	public final int getRowForOffset(int position)
	{ return documentProvider.getRowOffset(position); }

	//Set and reset the cursor.
	public final void setTextAndReset(String text)
	{
		deselect();
		paste(text);
		moveCaret(0);

	}

	//Set the current position to show in ScrollView, hightlight the line.
	public final void highlightLine(int line)
	{
		// A negative line turns row highlighting off without moving the caret.
		if(line >= 0)
		{
			setHighlightCurrentRow(true);
			moveCaret(documentProvider.getRowOffset(line));
		}
		else
			setHighlightCurrentRow(false);
	}

	// Paste text (replace) at the current selection
	public final void replaceSelection(String text){
		if(isSelectText()){
			paste(text);
		}
		else {
			Toast.makeText(context, "No selected text to replace", Toast.LENGTH_SHORT).show();
		}
	}

	// Set color scheme.
	public final void setColorSchemeByName(String name)
	{
		// Names other than "light" or "dark" fall back to the light scheme.
		ColorScheme scheme = new LightColorScheme();
		String selection = name.toLowerCase(Locale.ROOT);
		if(selection.equals("light")){
			scheme = new LightColorScheme();
		}
		else if(selection.equals("dark")){
			scheme = new DarkColorScheme();
		}
		//Assign color scheme.
		setColorScheme(scheme);
	}

	// Set navigation
	public final void setNavigationByName(String name)
	{
		// Any name other than "yoyo", in any case, gets the default navigation.
		if(name.toLowerCase(Locale.ROOT).equals("yoyo")){
			setNavigationMethod(new YoyoNavigationMethod(this));
		}
		else{
			setNavigationMethod(new DefaultNavigationMethod(this));
		}
	}

	// Get text content of CodeEdit
	public final String getTextContent()
	{
		int max = documentProvider.docLength();
		return new String(documentProvider.subSequence(0, max - 1));
	}

	// Get selected text of CodeEdit
	public final String getSelectedText()
	{ return getSelectionText(); }
}
