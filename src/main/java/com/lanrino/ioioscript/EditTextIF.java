/*
 * A scripted text box configured from a keyword string: options choose single-line, password or
 * number input, alignment, and html mode. Every change goes through EditTextWatcher, which shares
 * the UndoStack created here. The public updating and undoing flags are raised only around changes
 * made by code, and the listeners are given this view. The focus and editor-action listeners
 * receive this view and read the callback names set by setOnChange, setOnEnter and setOnFocus.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import java.util.Locale;

import unnamed.EditTextFocusListener;
import unnamed.EditTextWatcher;
import unnamed.EditorActionHandler;
import unnamed.HtmlFormatWatcher;
import unnamed.KeyboardHider;
import unnamed.TextEdit;
import unnamed.UndoStack;

/**
 * Text input for scripts: change, enter and focus callbacks, undo/redo of the user's edits, and an
 * html mode that keeps showing the html it was given.
 */
public class EditTextIF extends EditText implements IBase
{
	public static String logTag = "Nxt";

	public String id;
	public String onFocus;
	public String onEnter;

	public IOIOScript script;
	public String onChange;
	public String html = "";
	private boolean htmlMode;
	public boolean updating;
	public boolean undoing;
	private UndoStack undoStack;

	//Constructor.
	public EditTextIF( Context context, String options )
	{
		super( context );
		script = (IOIOScript)context;

		IOIOScript.setLayoutSizeSimple( this, options );
		// Keywords are substring matches on the lowercased text, so "Password" matches. When both
		// keywords are present, password takes priority over number.
		options = options.toLowerCase( Locale.ROOT );
		if( options.indexOf( "singleline" ) >= 0 ) setSingleLine( true );
		if( options.indexOf( "password" ) >= 0 )
			setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		else if( options.indexOf( "number" ) >= 0 )
			setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
		// center is tested before right, so "center,right" gives centred text.
		if( options.indexOf( "center" ) >= 0 ) setGravity( Gravity.CENTER_HORIZONTAL );
		else if( options.indexOf( "right" ) >= 0 ) setGravity( Gravity.RIGHT );

		// Created before the watcher, which is given this stack to record edits.
		undoStack = new UndoStack( this );
		addTextChangedListener( new EditTextWatcher( this, undoStack ) );
		setOnFocusChangeListener( new EditTextFocusListener( this ) );
		setOnEditorActionListener( new EditorActionHandler( this ) );
		if( options.indexOf( "html" ) >= 0 )
		{
			htmlMode = true;
			// This watcher is added after EditTextWatcher, so for each change it runs second.
			addTextChangedListener( new HtmlFormatWatcher( this ) );
		}
	}

	@Override
	public void SetId( String id )
	{
		this.id = id;
	}

	//Set the text from the script: no change event, and a fresh undo history.
	public final void setInitialText( String text )
	{
		// setText fires the text watchers synchronously, so they see updating as true for this
		// change only.
		updating = true;
		if( htmlMode )
		{
			html = text;
			setText( Html.fromHtml( text ) );
		}
		else setText( text );
		updating = false;
		// Cleared after setting the text, so the initial text cannot be undone.
		undoStack.clear();
	}

	public final String getTextValue()
	{
		return getText().toString();
	}

	public final void setOnChange( String callback ) { onChange = callback; }
	public final void setOnEnter( String callback ) { onEnter = callback; }
	public final void setOnFocus( String callback ) { onFocus = callback; }

	//Undo the last edit.
	public final void undo()
	{
		TextEdit te = undoStack.pop();
		if( te == null ) return;
		int start = te.position;
		CharSequence oldText = te.oldText;
		undoing = true;
		// Replaces the inserted span with what it replaced. Example: typing "xy" at position 2
		// over nothing gives position 2, old "", new "xy". Undo then replaces 2..4 with "" and
		// puts the cursor at 2.
		getEditableText().replace( start, start + te.newText.length(), oldText );
		undoing = false;
		setSelection( start + oldText.length() );
	}

	//Redo the last undone edit.
	public final void redo()
	{
		TextEdit te = undoStack.redo();
		if( te == null ) return;
		int start = te.position;
		CharSequence newText = te.newText;
		undoing = true;
		// This mirrors undo: the old span of length oldText is replaced by newText again.
		getEditableText().replace( start, start + te.oldText.length(), newText );
		undoing = false;
		setSelection( start + newText.length() );
	}

	public final void clearHistory()
	{
		undoStack.clear();
	}

	//Hide the soft keyboard once the view is attached.
	public final void hideKeyboard()
	{
		// post queues the hiding behind pending work on the view's message queue instead of
		// running it now.
		post( new KeyboardHider( this ) );
	}
}
